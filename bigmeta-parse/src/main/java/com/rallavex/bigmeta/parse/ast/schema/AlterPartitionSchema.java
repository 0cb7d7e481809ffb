/*
 * Parsed form of a partition change on one table, tagged ALTER_PARTITION, whose Type says whether
 * partitions are added or dropped. Position, type and table name are fixed by the builder, while
 * the last table guid, the partition list and the dropped-partition map are filled in afterwards
 * through setters and stay null until then.
 */
package com.rallavex.bigmeta.parse.ast.schema;

import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.ast.common.MultiplePartName;
import com.rallavex.bigmeta.parse.enums.SqlType;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

import java.util.List;
import java.util.Map;

@Getter
public class AlterPartitionSchema extends BaseSchema {

    public enum Type {
        ADD_PARTITIONS,
        DROP_PARTITIONS
    }

    private final Type type;

    private final MultiplePartName tableName;

    @Setter
    private String lastTableGuid;

    @Setter
    private List<Partition> partitions;

    @Setter
    private Map<String, String> droppedPartitions;

    @Builder
    public AlterPartitionSchema(NodePosition position, Type type, MultiplePartName tableName) {
        super(position, SqlType.ALTER_PARTITION);
        this.type = type;
        this.tableName = tableName;
    }

}
