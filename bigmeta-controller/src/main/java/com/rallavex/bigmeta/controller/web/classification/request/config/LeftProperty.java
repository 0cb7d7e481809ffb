/*
 * Which property a RuleCondition's left side reads: name, description, type or value.
 */
package com.rallavex.bigmeta.controller.web.classification.request.config;

public enum LeftProperty {
    NAME,
    DESCRIPTION,
    TYPE,
    VALUE,
}
