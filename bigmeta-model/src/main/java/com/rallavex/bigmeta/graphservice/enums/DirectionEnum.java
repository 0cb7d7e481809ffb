/*
 * Edge direction: both ways, toward the start, or toward the destination.
 */
package com.rallavex.bigmeta.graphservice.enums;

/**
 * 边的方向: BOTH表示双向，INPUT表示向边start，OUTPUT表示向边输出的dest
 */
public enum DirectionEnum {
    BOTH,INPUT,OUTPUT;
}
