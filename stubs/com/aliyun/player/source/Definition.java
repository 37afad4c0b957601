/*
 * Stand-in for the Aliyun player SDK, which no registry serves: the qualities that a VOD stream
 * comes in.
 */
package com.aliyun.player.source;

public enum Definition {
    DEFINITION_OD("OD"), DEFINITION_4K("4K"), DEFINITION_2K("2K"), DEFINITION_HD("HD"), DEFINITION_SD("SD"),
    DEFINITION_LD("LD"), DEFINITION_FD("FD"), DEFINITION_HQ("HQ"), DEFINITION_SQ("SQ");

    private final String name;

    Definition(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
