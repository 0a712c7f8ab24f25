package com.evnonor.soft.library.model;

import java.io.Serializable;

//Model Classes
public final class BackupEntry implements Serializable {
  public String path, name, hash;
  /**
   * The shell line that makes this part of the backup, and "Dir" (tar) or "Image" (dd).
   */
  public String command, type;
  /**
   * Size is kept as a string rather than a number.
   */
  public String size;
}
