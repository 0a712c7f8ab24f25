package com.evnonor.soft.library.model;

import java.io.Serializable;
import java.util.ArrayList;

//Model Classes
public final class BackupConfig implements Serializable {
  /**
   * Serialized with the config; BackupEntry implements Serializable as well.
   */
  public String name;
  public String path;
  public ArrayList<BackupEntry> entries;
  public boolean compressed, enabled, encrypted;
  /**
   * verify writes an md5 beside each file at the end; twrp says the runner used the TWRP layout.
   */
  public boolean verify, twrp;
}
