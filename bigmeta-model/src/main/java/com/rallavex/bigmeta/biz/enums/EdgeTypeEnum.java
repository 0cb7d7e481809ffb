/*
 * Declares ten edge type constants with no fields or behavior.
 */
package com.rallavex.bigmeta.biz.enums;

public enum EdgeTypeEnum {
    OP_VC,
    VC_OP,
    OP_C,
    C_OP,
    C_C,
    T_T,
    OPP_T,
    T_OPP,
    OPP_VCP,
    VCP_OPP
}
