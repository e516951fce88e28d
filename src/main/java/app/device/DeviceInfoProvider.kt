package app.device

  /**
   * Device Info Provider interface.
   */
  interface DeviceInfoProvider {
    /**
     * DeviceInfo supplies the default locale's language code here.
     */
    val language2: String

    val deviceType: DeviceInfo.DeviceType
  }
