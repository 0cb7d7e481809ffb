package com.rallavex.bigmeta.stubs;

import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import kafka.Kafka;
import kafka.tools.StorageTool;
import org.apache.kafka.common.utils.Exit;

/**
 * Launcher of a single real Kafka broker (the Apache Kafka server from Maven Central) in KRaft mode,
 * broker and controller in one process, for running the program and its tests on this machine.
 * Arguments: [data directory] [port]; defaults /tmp/bigmeta-kafka and 9092 on 127.0.0.1.
 */
public final class KafkaLauncher {

    private KafkaLauncher() {
    }

    public static void main(String[] args) throws IOException {
        Path dataDir = Paths.get(args.length > 0 ? args[0] : "/tmp/bigmeta-kafka");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 9092;
        Files.createDirectories(dataDir);
        Path config = dataDir.resolve("server.properties");
        Properties props = new Properties();
        props.setProperty("process.roles", "broker,controller");
        props.setProperty("node.id", "1");
        props.setProperty("controller.quorum.voters", "1@127.0.0.1:" + (port + 1));
        props.setProperty("listeners", "PLAINTEXT://127.0.0.1:" + port + ",CONTROLLER://127.0.0.1:" + (port + 1));
        props.setProperty("advertised.listeners", "PLAINTEXT://127.0.0.1:" + port);
        props.setProperty("controller.listener.names", "CONTROLLER");
        props.setProperty("listener.security.protocol.map", "PLAINTEXT:PLAINTEXT,CONTROLLER:PLAINTEXT");
        props.setProperty("log.dirs", dataDir.resolve("logs").toString());
        props.setProperty("num.partitions", "1");
        props.setProperty("offsets.topic.replication.factor", "1");
        props.setProperty("transaction.state.log.replication.factor", "1");
        props.setProperty("transaction.state.log.min.isr", "1");
        props.setProperty("auto.create.topics.enable", "true");
        props.setProperty("group.initial.rebalance.delay.ms", "0");
        try (Writer writer = Files.newBufferedWriter(config)) {
            props.store(writer, "bigmeta local broker");
        }
        if (!Files.exists(dataDir.resolve("logs").resolve("meta.properties"))) {
            // the storage tool ends by calling exit: turn that into an exception so this process goes on to the broker
            Exit.setExitProcedure((code, message) -> {
                throw new FormatDone(code);
            });
            try {
                StorageTool.main(new String[] {"format", "-t", "bigmetaLocalClusterId0", "-c", config.toString()});
            } catch (FormatDone done) {
                if (done.code != 0) {
                    throw new IllegalStateException("kafka storage format failed with " + done.code);
                }
            }
            Exit.resetExitProcedure();
        }
        Kafka.main(new String[] {config.toString()});
    }

    private static final class FormatDone extends RuntimeException {
        private final int code;

        private FormatDone(int code) {
            super(null, null, false, false);
            this.code = code;
        }
    }
}
