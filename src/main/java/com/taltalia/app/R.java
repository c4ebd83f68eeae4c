package com.taltalia.app;

public final class R {
  private R() {
  }

  public static final class drawable {
    public static int ic_launcher_background = 2131165193;

    public static int ic_launcher_foreground = 2131165194;

    public static int ic_stat_nian = 2131165195;

    private drawable() {
    }
  }

  public static final class mipmap {
    public static int ic_launcher = 2131427328;

    public static int ic_launcher_foreground = 2131427329;

    public static int ic_launcher_playstore = 2131427330;

    public static int ic_launcher_round = 2131427331;

    private mipmap() {
    }
  }

  public static final class string {
    public static int app_name = 2131492865;

    private string() {
    }
  }

  public static final class style {
    public static int Theme_TaltaLia = 2131558417;

    public static int Theme_TaltaLia_Splash = 2131558418;

    private style() {
    }
  }

  public static final class xml {
    public static int file_paths = 2131689472;

    public static int locales_config = 2131689473;

    public static int network_security_config = 2131689474;

    private xml() {
    }
  }
}
