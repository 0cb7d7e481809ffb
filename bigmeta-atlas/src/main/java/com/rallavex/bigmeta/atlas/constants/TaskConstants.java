/*
 * Keys the task converter reads from an entity's JSON payload.
 */
package com.rallavex.bigmeta.atlas.constants;

public class TaskConstants {

  public static final String JSON_KEY_4_NAME = "name";
  public static final String JSON_KEY_4_PLATFORM = "platform";
  public static final String JSON_KEY_4_TASK_ID = "id";

}
