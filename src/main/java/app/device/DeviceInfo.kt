/*
 * Answers device queries for the running app: the language comes from the default JVM locale, and
 * the type is either TV or mobile, chosen by MainThreadExecutor.isTv().
 */
package app.device

import java.util.Locale

  /**
   * The device info provider object.
   */
  object DeviceInfo : DeviceInfoProvider {
    override val language2: String
      get() {
        return Locale.getDefault().language
      }

    override val deviceType: DeviceType
      get() {
        val is_tv = MainThreadExecutor.isTv()

        return if (is_tv) {
          DeviceType.DEVICE_TYPE_TV
        } else {
          DeviceType.DEVICE_TYPE_MOBILE
        }
      }

    /**
     * Indicates the type of device
     */
    enum class DeviceType(
      val value: Int
    ) {
      /**
       * Each type carries an integer code; this object's deviceType never returns UNKNOWN (-1).
       */
      DEVICE_TYPE_UNKNOWN(-1), DEVICE_TYPE_MOBILE(0), DEVICE_TYPE_TV(1)
    }
  }
