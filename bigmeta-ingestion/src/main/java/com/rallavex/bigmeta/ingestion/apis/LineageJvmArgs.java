/*
 * Holds five Redis connection settings (host, port, database index, password and a key timeout) as
 * a mutable value object, made either through the nested builder or the package-private
 * constructor and then changed with setters. The builder keeps its values in its own fields, and
 * build() passes them to the constructor in declaration order, so any setting never given stays
 * null. equals and hashCode read the same five fields, so two instances holding equal values
 * compare equal and hash alike, and canEqual lets a subclass refuse equality with this type.
 */
package com.rallavex.bigmeta.ingestion.apis;

public class LineageJvmArgs {
    /**
     * The fields are boxed types, so each may be null; every getter returns the field exactly as
     * stored, null included.
     */
    private String redisHost;
    private Integer redisPort;
    private Integer redisDatabase;
    private String redisPassword;
    private Integer redisKeyTimeOut;

    /**
     * The constructor is package-private, so code outside this package has to go through
     * builder(); its parameters follow the order that build() passes them in.
     */
    LineageJvmArgs(String redisHost, Integer redisPort, Integer redisDatabase,
            String redisPassword, Integer redisKeyTimeOut) {
        this.redisHost = redisHost;
        this.redisPort = redisPort;
        this.redisDatabase = redisDatabase;
        this.redisPassword = redisPassword;
        this.redisKeyTimeOut = redisKeyTimeOut;
    }

    /**
     * Each call returns a new builder with every field null, so separate callers never share
     * builder state.
     */
    public static LineageJvmArgsBuilder builder() {
        return new LineageJvmArgsBuilder();
    }

    public String getRedisHost() {
        return redisHost;
    }

    public Integer getRedisPort() {
        return redisPort;
    }

    public Integer getRedisDatabase() {
        return redisDatabase;
    }

    public String getRedisPassword() {
        return redisPassword;
    }

    public Integer getRedisKeyTimeOut() {
        return redisKeyTimeOut;
    }

    /**
     * Setters change the instance in place; because equals and hashCode read these fields,
     * changing one after the object is placed in a hash-based collection leaves it in the wrong
     * bucket.
     */
    public void setRedisHost(String redisHost) {
        this.redisHost = redisHost;
    }

    public void setRedisPort(Integer redisPort) {
        this.redisPort = redisPort;
    }

    public void setRedisDatabase(Integer redisDatabase) {
        this.redisDatabase = redisDatabase;
    }

    public void setRedisPassword(String redisPassword) {
        this.redisPassword = redisPassword;
    }

    public void setRedisKeyTimeOut(Integer redisKeyTimeOut) {
        this.redisKeyTimeOut = redisKeyTimeOut;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false without reaching the field
        // checks.
        if (!(o instanceof LineageJvmArgs)) {
            return false;
        }
        final LineageJvmArgs other = (LineageJvmArgs) o;
        // Asking the other object's canEqual keeps equals symmetric when a subclass overrides
        // canEqual to reject plain instances.
        if (!other.canEqual(this)) {
            return false;
        }
        final Object this$redisPort = this.getRedisPort();
        final Object other$redisPort = other.getRedisPort();
        // This is a null-safe comparison: two nulls match, but a null against a value does not;
        // the same pattern repeats for each field below.
        if (this$redisPort == null ? other$redisPort != null
                : !this$redisPort.equals(other$redisPort)) {
            return false;
        }
        final Object this$redisDatabase = this.getRedisDatabase();
        final Object other$redisDatabase = other.getRedisDatabase();
        if (this$redisDatabase == null ? other$redisDatabase != null
                : !this$redisDatabase.equals(other$redisDatabase)) {
            return false;
        }
        final Object this$redisKeyTimeOut = this.getRedisKeyTimeOut();
        final Object other$redisKeyTimeOut = other.getRedisKeyTimeOut();
        if (this$redisKeyTimeOut == null ? other$redisKeyTimeOut != null
                : !this$redisKeyTimeOut.equals(other$redisKeyTimeOut)) {
            return false;
        }
        final Object this$redisHost = this.getRedisHost();
        final Object other$redisHost = other.getRedisHost();
        if (this$redisHost == null ? other$redisHost != null
                : !this$redisHost.equals(other$redisHost)) {
            return false;
        }
        final Object this$redisPassword = this.getRedisPassword();
        final Object other$redisPassword = other.getRedisPassword();
        if (this$redisPassword == null ? other$redisPassword != null
                : !this$redisPassword.equals(other$redisPassword)) {
            return false;
        }
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof LineageJvmArgs;
    }

    @Override
    public int hashCode() {
        // Each field is folded in as result*59 + its hash, with 43 used for a null field; for
        // example, a null port gives 1*59+43 = 102, and the next step is 102*59 plus the database
        // hash. Field order changes the result, and int overflow wraps silently.
        final int PRIME = 59;
        int result = 1;
        final Object $redisPort = this.getRedisPort();
        result =
                result * PRIME + ($redisPort == null ? 43 : $redisPort.hashCode());
        final Object $redisDatabase = this.getRedisDatabase();
        result = result * PRIME
                + ($redisDatabase == null ? 43 : $redisDatabase.hashCode());
        final Object $redisKeyTimeOut = this.getRedisKeyTimeOut();
        result = result * PRIME
                + ($redisKeyTimeOut == null ? 43 : $redisKeyTimeOut.hashCode());
        final Object $redisHost = this.getRedisHost();
        result =
                result * PRIME + ($redisHost == null ? 43 : $redisHost.hashCode());
        final Object $redisPassword = this.getRedisPassword();
        result = result * PRIME
                + ($redisPassword == null ? 43 : $redisPassword.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // String concatenation prints a null field as "null", and the fields appear in declaration
        // order.
        return "LineageJvmArgs(redisHost=" + this.getRedisHost() + ", redisPort="
                + this.getRedisPort() + ", redisDatabase=" + this.getRedisDatabase()
                + ", redisPassword=" + this.getRedisPassword() + ", redisKeyTimeOut="
                + this.getRedisKeyTimeOut() + ")";
    }

    /**
     * Each method stores its argument and returns the same builder so calls can be chained;
     * calling one twice keeps only the last value.
     */
    public static class LineageJvmArgsBuilder {
        private String redisHost;
        private Integer redisPort;
        private Integer redisDatabase;
        private String redisPassword;
        private Integer redisKeyTimeOut;

        LineageJvmArgsBuilder() {}

        public LineageJvmArgsBuilder redisHost(final String redisHost) {
            this.redisHost = redisHost;
            return this;
        }

        public LineageJvmArgsBuilder redisPort(final Integer redisPort) {
            this.redisPort = redisPort;
            return this;
        }

        public LineageJvmArgsBuilder redisDatabase(final Integer redisDatabase) {
            this.redisDatabase = redisDatabase;
            return this;
        }

        public LineageJvmArgsBuilder redisPassword(final String redisPassword) {
            this.redisPassword = redisPassword;
            return this;
        }

        public LineageJvmArgsBuilder redisKeyTimeOut(
                final Integer redisKeyTimeOut) {
            this.redisKeyTimeOut = redisKeyTimeOut;
            return this;
        }

        /**
         * build() can be called many times, and each call makes a new instance from the current
         * values. Later builder calls replace the builder's own references only, so instances
         * already built keep their values.
         */
        public LineageJvmArgs build() {
            return new LineageJvmArgs(this.redisHost, this.redisPort, this.redisDatabase,
                    this.redisPassword, this.redisKeyTimeOut);
        }

        @Override
        public String toString() {
            return "LineageJvmArgs.LineageJvmArgsBuilder(redisHost=" + this.redisHost
                    + ", redisPort=" + this.redisPort + ", redisDatabase="
                    + this.redisDatabase + ", redisPassword=" + this.redisPassword
                    + ", redisKeyTimeOut=" + this.redisKeyTimeOut + ")";
        }
    }
}
