package com.caldatec.android.entity;

/**
 * One entry of the app version list, filled by hand from its JSON array. title names
 * the platform ("Android"); version is the newest version code, as text.
 */
public class UpdateVersionSerializer {
  private String title;
  private String version;

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getVersion() {
    return version;
  }

  public void setVersion(String version) {
    this.version = version;
  }
}
