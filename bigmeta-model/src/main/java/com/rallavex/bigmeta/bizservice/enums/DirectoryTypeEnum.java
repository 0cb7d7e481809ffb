/*
 * Three directory positions, each with a code string identical to its constant name.
 */
package com.rallavex.bigmeta.bizservice.enums;

public enum DirectoryTypeEnum {
    ROOT("ROOT"),
    SAME("SAME"),
    CHILD("CHILD");

    private final String code;

    public String getCode(){
        return code;
    }

    DirectoryTypeEnum(String code){
        this.code = code;
    }
}
