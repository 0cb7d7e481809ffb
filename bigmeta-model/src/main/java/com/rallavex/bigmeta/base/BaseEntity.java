/*
 * Empty Serializable base type; subclasses inherit serializability and nothing else.
 */
package com.rallavex.bigmeta.base;

import java.io.Serializable;

public class BaseEntity implements Serializable {}
