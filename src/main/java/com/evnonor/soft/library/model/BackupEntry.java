package com.evnonor.soft.library.model;

import java.io.Serializable;

//Model Classes
public final class BackupEntry implements Serializable {
  public String path, name, hash;
  /**
   * Size is kept as a string rather than a number.
   */
  public String size;
}
