/*
 * Builds the chain of update handlers that run one after another: settings, then campaigns, then
 * definitions, then packages and, when ACR is requested, audiotracks and ssbin. Each handler is
 * created lazily, kept in a field of this singleton and reused on later calls until reset destroys
 * and clears them all. Because instances are reused, the accessors, context and command factory
 * passed to a later call reach only handlers that do not exist yet. getUpdater relinks the whole
 * chain on each call, so the tail matches the latest withAcr value.
 */
package tv.sync.syncdisplay.update.updater

import android.content.Context

import tv.sync.syncdisplay.accessor.DataAccessor
import tv.sync.syncdisplay.capping.BaseCappingCache
import tv.sync.syncdisplay.service.ServiceCommandFactory
import tv.sync.syncdisplay.update.updater.audiodetection.AudiotracksUpdateHandler
import tv.sync.syncdisplay.update.updater.audiodetection.SsbinUpdateHandler
import tv.sync.syncdisplay.update.updater.display.CampaignsUpdateHandler
import tv.sync.syncdisplay.update.updater.display.DefinitionsUpdateHandler
import tv.sync.syncdisplay.update.updater.display.PackagesUpdateHandler
import tv.sync.syncdisplay.update.updater.settings.SettingsUpdateHandler

/**
 * Factory of the update handlers.
 */
object UpdaterFactory {

  /**
   * One cached instance per handler type. Each stays null until the first getUpdater call with two
   * non-null accessors builds it, and returns to null after reset.
   */
  private var settingsUpdateHandler: AbstractUpdateHandler? = null
  private var campaignsUpdateHandler: AbstractUpdateHandler? = null
  private var audiotracksUpdateHandler: AbstractUpdateHandler? = null
  private var ssbinUpdateHandler: AbstractUpdateHandler? = null
  private var packagesUpdateHandler: AbstractUpdateHandler? = null
  private var definitionsUpdateHandler: AbstractUpdateHandler? = null

  /**
   * Returns the head of the chain, which is always the settings handler, or null when either
   * accessor is null. In that null case no handler is created or relinked.
   */
  fun getUpdater(
    withAcr: Boolean,
    context: Context,
    serviceCommandFactory: ServiceCommandFactory,
    currentSyncResources: DataAccessor?,
    temporarySyncResources: DataAccessor?
  ): AbstractUpdateHandler? {
    // Stays null unless both accessors pass the check below, so callers must handle a null chain.
    var commandChain: AbstractUpdateHandler? = null

    if (checkDataAccessor(currentSyncResources, temporarySyncResources)
    ) {
      // These non-null assertions cannot throw, because checkDataAccessor has just confirmed that
      // both accessors are non-null.
      val currentSyncResourcesDataAccessor = currentSyncResources!!
      val temporarySyncResourcesDataAccessor = temporarySyncResources!!
      commandChain = getSettingsUpdateHandler(
        serviceCommandFactory,
        currentSyncResourcesDataAccessor,
        temporarySyncResourcesDataAccessor
      )
      val campaignsUpdateHandler =
        getCampaignsUpdateHandler(
          serviceCommandFactory,
          currentSyncResourcesDataAccessor,
          temporarySyncResourcesDataAccessor
        )
      val definitionsUpdateHandler =
        getDefinitionsUpdateHandler(
          serviceCommandFactory,
          context,
          currentSyncResourcesDataAccessor,
          temporarySyncResourcesDataAccessor
        )
      // A new cache is built from the current accessor on every call. However, only the call that
      // first creates the packages handler passes it on.
      val cappingCache = BaseCappingCache(context, currentSyncResourcesDataAccessor, "BASE_CAPPING")
      val packagesUpdateHandler =
        getPackagesUpdateHandler(
          context,
          serviceCommandFactory,
          cappingCache,
          currentSyncResourcesDataAccessor,
          temporarySyncResourcesDataAccessor
        )

      // DefinitionsUpdateHandler processed just after campaigns are updated.
      definitionsUpdateHandler.setNextHandler(packagesUpdateHandler)
      // The links are set from the tail back to the head. Because every handler may be a reused
      // instance, each link is overwritten here rather than assumed from an earlier call.
      campaignsUpdateHandler.setNextHandler(definitionsUpdateHandler)
      commandChain.setNextHandler(campaignsUpdateHandler)

      // With ACR enabled, the chain grows to packages, then audiotracks, then ssbin. The ssbin
      // handler's own next link is not touched here.
      if (withAcr) {
        val audiotracksUpdateHandler =
          getAudiotracksUpdateHandler(
            serviceCommandFactory,
            currentSyncResourcesDataAccessor,
            temporarySyncResourcesDataAccessor
          )
        packagesUpdateHandler.setNextHandler(audiotracksUpdateHandler)

        val ssbinUpdateHandler =
          getSsbinUpdateHandler(
            serviceCommandFactory,
            currentSyncResourcesDataAccessor,
            temporarySyncResourcesDataAccessor
          )
        audiotracksUpdateHandler.setNextHandler(ssbinUpdateHandler)
      } else {
        // Clearing this link is needed because the packages handler is cached. After an earlier
        // call with withAcr true, it would otherwise still point to the audiotracks handler. For
        // example, calling with true and then with false ends the second chain at packages.
        packagesUpdateHandler.setNextHandler(null)
      }
    }
    return commandChain
  }

  /**
   * Creates the handler only on the first call. Later calls ignore their arguments and return the
   * cached instance, so the assertion on return never fails.
   */
  private fun getSettingsUpdateHandler(
    serviceCommandFactory: ServiceCommandFactory,
    currentSyncResourcesDataAccessor: DataAccessor,
    temporarySyncResourcesDataAccessor: DataAccessor
  ): AbstractUpdateHandler {
    if (settingsUpdateHandler == null) {
      settingsUpdateHandler =
        SettingsUpdateHandler(
          serviceCommandFactory,
          currentSyncResourcesDataAccessor,
          temporarySyncResourcesDataAccessor
        )
    }
    return settingsUpdateHandler!!
  }

  /**
   * Same lazy caching as the settings handler. The arguments take effect only when no instance
   * exists yet.
   */
  private fun getCampaignsUpdateHandler(
    serviceCommandFactory: ServiceCommandFactory,
    currentSyncResourcesDataAccessor: DataAccessor,
    temporarySyncResourcesDataAccessor: DataAccessor
  ): AbstractUpdateHandler {
    if (campaignsUpdateHandler == null) {
      campaignsUpdateHandler =
        CampaignsUpdateHandler(
          serviceCommandFactory,
          currentSyncResourcesDataAccessor,
          temporarySyncResourcesDataAccessor
        )
    }
    return campaignsUpdateHandler!!
  }

  /**
   * Lazily creates the definitions handler. Unlike the settings and campaigns handlers, it also
   * receives the context.
   */
  private fun getDefinitionsUpdateHandler(
    serviceCommandFactory: ServiceCommandFactory,
    context: Context,
    currentSyncResourcesDataAccessor: DataAccessor,
    temporarySyncResourcesDataAccessor: DataAccessor
  ): AbstractUpdateHandler {
    if (definitionsUpdateHandler == null) {
      definitionsUpdateHandler =
        DefinitionsUpdateHandler(
          serviceCommandFactory,
          context,
          currentSyncResourcesDataAccessor,
          temporarySyncResourcesDataAccessor
        )
    }
    return definitionsUpdateHandler!!
  }

  /**
   * Lazily creates the packages handler together with the capping cache. A cache passed on a later
   * call is discarded while an instance already exists.
   */
  private fun getPackagesUpdateHandler(
    context: Context,
    serviceCommandFactory: ServiceCommandFactory,
    cappingCache: BaseCappingCache,
    currentSyncResourcesDataAccessor: DataAccessor,
    temporarySyncResourcesDataAccessor: DataAccessor
  ): AbstractUpdateHandler {
    if (packagesUpdateHandler == null) {
      packagesUpdateHandler =
        PackagesUpdateHandler(
          context,
          serviceCommandFactory,
          cappingCache,
          currentSyncResourcesDataAccessor,
          temporarySyncResourcesDataAccessor
        )
    }
    return packagesUpdateHandler!!
  }

  /**
   * Lazily creates the audiotracks handler. getUpdater requests it only when withAcr is true.
   */
  private fun getAudiotracksUpdateHandler(
    serviceCommandFactory: ServiceCommandFactory,
    currentSyncResourcesDataAccessor: DataAccessor,
    temporarySyncResourcesDataAccessor: DataAccessor
  ): AbstractUpdateHandler {
    if (audiotracksUpdateHandler == null) {
      audiotracksUpdateHandler =
        AudiotracksUpdateHandler(
          serviceCommandFactory,
          currentSyncResourcesDataAccessor,
          temporarySyncResourcesDataAccessor
        )
    }
    return audiotracksUpdateHandler!!
  }

  /**
   * Lazily creates the ssbin handler. This always yields the base ssbin handler type, never a
   * subclass.
   */
  private fun getSsbinUpdateHandler(
    serviceCommandFactory: ServiceCommandFactory,
    currentSyncResourcesDataAccessor: DataAccessor,
    temporarySyncResourcesDataAccessor: DataAccessor
  ): AbstractUpdateHandler {
    if (ssbinUpdateHandler == null) {
      ssbinUpdateHandler =
        SsbinUpdateHandler(
          serviceCommandFactory,
          currentSyncResourcesDataAccessor,
          temporarySyncResourcesDataAccessor
        )
    }
    return ssbinUpdateHandler!!
  }

  /**
   * Resets the update handlers.
   */
  fun reset() {
    // Each handler is destroyed and then set to null. The next getUpdater call therefore builds
    // fresh instances with the arguments it receives, instead of reusing destroyed ones.
    if (settingsUpdateHandler != null) {
      settingsUpdateHandler!!.destroy()
      settingsUpdateHandler = null
    }
    if (campaignsUpdateHandler != null) {
      campaignsUpdateHandler!!.destroy()
      campaignsUpdateHandler = null
    }
    if (audiotracksUpdateHandler != null) {
      audiotracksUpdateHandler!!.destroy()
      audiotracksUpdateHandler = null
    }
    if (ssbinUpdateHandler != null) {
      ssbinUpdateHandler!!.destroy()
      ssbinUpdateHandler = null
    }
    if (packagesUpdateHandler != null) {
      packagesUpdateHandler!!.destroy()
      packagesUpdateHandler = null
    }
    if (definitionsUpdateHandler != null) {
      definitionsUpdateHandler!!.destroy()
      definitionsUpdateHandler = null
    }
  }

  /**
   * Checks both DataAccessor.
   *
   * @return true if all of them are not NULL. False otherwise.
   */
  private fun checkDataAccessor(
    currentSyncResourcesDataAccessor: DataAccessor?,
    temporarySyncResourcesDataAccessor: DataAccessor?
  ): Boolean {
    // Both accessors must be non-null. If only one is present, the result is false and getUpdater
    // returns null.
    return currentSyncResourcesDataAccessor != null && temporarySyncResourcesDataAccessor != null
  }
}
