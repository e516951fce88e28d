package io.didomi.sdk.core.injection.generated

import io.didomi.sdk.DependencyContainer

/**
 * A generated class to batch all the injections logic for all the generated classes
 *
 * This is a generated class. Do not edit
 */
internal object InjectionMetadata {

    @JvmField
    val INJECTORS: Map<Class<*>, (Any, DependencyContainer) -> Unit> = mapOf(
        io.didomi.sdk.Didomi::class.java to { target, container ->
            injectDidomi(target as io.didomi.sdk.Didomi, container)
        },
        io.didomi.sdk.notice.ctv.TVConsentNoticeFragment::class.java to { target, container ->
            injectTVConsentNoticeFragment(
                target as io.didomi.sdk.notice.ctv.TVConsentNoticeFragment,
                container
            )
        },
        io.didomi.sdk.ConsentNoticeBottomFragment::class.java to { target, container ->
            injectConsentNoticeBottomFragment(
                target as io.didomi.sdk.ConsentNoticeBottomFragment,
                container
            )
        },
        io.didomi.sdk.ConsentNoticePopupFragment::class.java to { target, container ->
            injectConsentNoticePopupFragment(
                target as io.didomi.sdk.ConsentNoticePopupFragment,
                container
            )
        },
        io.didomi.sdk.preferences.ctv.TVPreferencesDialogActivity::class.java to { target, container ->
            injectTVPreferencesDialogActivity(
                target as io.didomi.sdk.preferences.ctv.TVPreferencesDialogActivity,
                container
            )
        },
        io.didomi.sdk.TVPurposeCategoryFragment::class.java to { target, container ->
            injectTVPurposeCategoryFragment(
                target as io.didomi.sdk.TVPurposeCategoryFragment,
                container
            )
        },
        io.didomi.sdk.TVPurposesFragment::class.java to { target, container ->
            injectTVPurposesFragment(target as io.didomi.sdk.TVPurposesFragment, container)
        },
        io.didomi.sdk.AdditionalDataProcessingDetailFragment::class.java to { target, container ->
            injectAdditionalDataProcessingDetailFragment(
                target as io.didomi.sdk.AdditionalDataProcessingDetailFragment,
                container
            )
        },
        io.didomi.sdk.PurposeCategoryFragment::class.java to { target, container ->
            injectPurposeCategoryFragment(
                target as io.didomi.sdk.PurposeCategoryFragment,
                container
            )
        },
        io.didomi.sdk.PurposeDetailFragment::class.java to { target, container ->
            injectPurposeDetailFragment(
                target as io.didomi.sdk.PurposeDetailFragment,
                container
            )
        },
        io.didomi.sdk.PurposeVendorsFragment::class.java to { target, container ->
            injectPurposeVendorsFragment(
                target as io.didomi.sdk.PurposeVendorsFragment,
                container
            )
        },
        io.didomi.sdk.PurposesFragment::class.java to { target, container ->
            injectPurposesFragment(target as io.didomi.sdk.PurposesFragment, container)
        },
        io.didomi.sdk.SdkStorageDisclosureFragment::class.java to { target, container ->
            injectSdkStorageDisclosureFragment(
                target as io.didomi.sdk.SdkStorageDisclosureFragment,
                container
            )
        },
        io.didomi.sdk.UserInfoFragment::class.java to { target, container ->
            injectUserInfoFragment(target as io.didomi.sdk.UserInfoFragment, container)
        },
        io.didomi.sdk.TVVendorsFragment::class.java to { target, container ->
            injectTVVendorsFragment(target as io.didomi.sdk.TVVendorsFragment, container)
        },
        io.didomi.sdk.DeviceStorageDisclosureFragment::class.java to { target, container ->
            injectDeviceStorageDisclosureFragment(
                target as io.didomi.sdk.DeviceStorageDisclosureFragment,
                container
            )
        },
        io.didomi.sdk.SelectedDisclosureContentFragment::class.java to { target, container ->
            injectSelectedDisclosureContentFragment(
                target as io.didomi.sdk.SelectedDisclosureContentFragment,
                container
            )
        },
        io.didomi.sdk.VendorDetailFragment::class.java to { target, container ->
            injectVendorDetailFragment(target as io.didomi.sdk.VendorDetailFragment, container)
        },
        io.didomi.sdk.VendorsFragment::class.java to { target, container ->
            injectVendorsFragment(target as io.didomi.sdk.VendorsFragment, container)
        },
        io.didomi.sdk.WebViewUIFragment::class.java to { target, container ->
            injectWebViewUIFragment(target as io.didomi.sdk.WebViewUIFragment, container)
        },
    )

    /**
     * Generated injector
     */
    fun injectTVConsentNoticeFragment(
        target: io.didomi.sdk.notice.ctv.TVConsentNoticeFragment,
        container: DependencyContainer
    ) {
        target.inject(container.get(io.didomi.sdk.UiProvider::class.java))
        target.inject(container.get(io.didomi.sdk.NavigationManager::class.java))
    }

    /**
     * Generated injector
     */
    fun injectConsentNoticeBottomFragment(
        target: io.didomi.sdk.ConsentNoticeBottomFragment,
        container: DependencyContainer
    ) {
        target.inject(container.get(io.didomi.sdk.UiProvider::class.java))
        target.inject(container.get(io.didomi.sdk.NavigationManager::class.java))
        target.inject(container.get(io.didomi.sdk.ConsentViewModel::class.java))
    }

    /**
     * Generated injector
     */
    fun injectConsentNoticePopupFragment(
        target: io.didomi.sdk.ConsentNoticePopupFragment,
        container: DependencyContainer
    ) {
        target.inject(container.get(io.didomi.sdk.UiProvider::class.java))
        target.inject(container.get(io.didomi.sdk.ConsentViewModel::class.java))
        target.inject(container.get(io.didomi.sdk.NavigationManager::class.java))
    }

    /**
     * Generated injector
     */
    fun injectTVPreferencesDialogActivity(
        target: io.didomi.sdk.preferences.ctv.TVPreferencesDialogActivity,
        container: DependencyContainer
    ) {
        target.inject(container.get(io.didomi.sdk.UiProvider::class.java))
        target.inject(container.get(io.didomi.sdk.NavigationManager::class.java))
    }

    /**
     * Generated injector
     */
    fun injectTVPurposeCategoryFragment(
        target: io.didomi.sdk.TVPurposeCategoryFragment,
        container: DependencyContainer
    ) {
        target.inject(container.get(io.didomi.sdk.UiProvider::class.java))
    }

    /**
     * Generated injector
     */
    fun injectTVPurposesFragment(
        target: io.didomi.sdk.TVPurposesFragment,
        container: DependencyContainer
    ) {
        target.inject(container.get(io.didomi.sdk.UiProvider::class.java))
    }

    /**
     * Generated injector
     */
    fun injectAdditionalDataProcessingDetailFragment(
        target: io.didomi.sdk.AdditionalDataProcessingDetailFragment,
        container: DependencyContainer
    ) {
        target.inject(container.get(io.didomi.sdk.ConsentViewModel::class.java))
        target.inject(container.get(io.didomi.sdk.UiProvider::class.java))
    }

    /**
     * Generated injector
     */
    fun injectPurposeCategoryFragment(
        target: io.didomi.sdk.PurposeCategoryFragment,
        container: DependencyContainer
    ) {
        target.inject(container.get(io.didomi.sdk.ConsentViewModel::class.java))
    }

    /**
     * Generated injector
     */
    fun injectPurposeDetailFragment(
        target: io.didomi.sdk.PurposeDetailFragment,
        container: DependencyContainer
    ) {
        target.inject(container.get(io.didomi.sdk.ConsentViewModel::class.java))
    }

    /**
     * Generated injector
     */
    fun injectPurposeVendorsFragment(
        target: io.didomi.sdk.PurposeVendorsFragment,
        container: DependencyContainer
    ) {
        target.inject(container.get(io.didomi.sdk.ConsentViewModel::class.java))
        target.inject(container.get(io.didomi.sdk.UiProvider::class.java))
    }

    /**
     * Generated injector
     */
    fun injectPurposesFragment(
        target: io.didomi.sdk.PurposesFragment,
        container: DependencyContainer
    ) {
        target.inject(container.get(io.didomi.sdk.ConsentViewModel::class.java))
        target.inject(container.get(io.didomi.sdk.NavigationManager::class.java))
    }

    /**
     * Generated injector
     */
    fun injectSdkStorageDisclosureFragment(
        target: io.didomi.sdk.SdkStorageDisclosureFragment,
        container: DependencyContainer
    ) {
        target.inject(container.get(io.didomi.sdk.ConsentViewModel::class.java))
        target.inject(container.get(io.didomi.sdk.UiProvider::class.java))
    }

    /**
     * Generated injector
     */
    fun injectUserInfoFragment(
        target: io.didomi.sdk.UserInfoFragment,
        container: DependencyContainer
    ) {
        target.inject(container.get(io.didomi.sdk.ConsentViewModel::class.java))
    }

    /**
     * Generated injector
     */
    fun injectTVVendorsFragment(
        target: io.didomi.sdk.TVVendorsFragment,
        container: DependencyContainer
    ) {
        target.inject(container.get(io.didomi.sdk.UiProvider::class.java))
    }

    /**
     * Generated injector
     */
    fun injectDeviceStorageDisclosureFragment(
        target: io.didomi.sdk.DeviceStorageDisclosureFragment,
        container: DependencyContainer
    ) {
        target.inject(container.get(io.didomi.sdk.ConsentViewModel::class.java))
        target.inject(container.get(io.didomi.sdk.UiProvider::class.java))
    }

    /**
     * Generated injector
     */
    fun injectSelectedDisclosureContentFragment(
        target: io.didomi.sdk.SelectedDisclosureContentFragment,
        container: DependencyContainer
    ) {
        target.inject(container.get(io.didomi.sdk.ConsentViewModel::class.java))
    }

    /**
     * Generated injector
     */
    fun injectVendorDetailFragment(
        target: io.didomi.sdk.VendorDetailFragment,
        container: DependencyContainer
    ) {
        target.inject(container.get(io.didomi.sdk.ConsentViewModel::class.java))
        target.inject(container.get(io.didomi.sdk.UiProvider::class.java))
    }

    /**
     * Generated injector
     */
    fun injectVendorsFragment(target: io.didomi.sdk.VendorsFragment, container: DependencyContainer) {
        target.inject(container.get(io.didomi.sdk.ConsentViewModel::class.java))
        target.inject(container.get(io.didomi.sdk.UiProvider::class.java))
    }

    /**
     * Generated injector
     */
    fun injectWebViewUIFragment(
        target: io.didomi.sdk.WebViewUIFragment,
        container: DependencyContainer
    ) {
        target.inject(container.get(io.didomi.sdk.UiProvider::class.java))
        target.inject(container.get(io.didomi.sdk.ConsentViewModel::class.java))
    }

    /**
     * Generated injector
     */
    fun injectDidomi(target: io.didomi.sdk.Didomi, container: DependencyContainer) {
        target.apiEventsRepository =
            container.get(io.didomi.sdk.apiEvents.ApiEventsRepository::class.java)
        target.metricsApiEventsRepository =
            container.get(io.didomi.sdk.MetricsApiEventsRepository::class.java)
        target.configurationRepository =
            container.get(io.didomi.sdk.ConfigurationRepository::class.java)
        target.purposesTranslationsRepository =
            container.get(io.didomi.sdk.PurposesTranslationsRepository::class.java)
        target.connectivityHelper = container.get(io.didomi.sdk.ConnectivityHelper::class.java)
        target.consentRepository = container.get(io.didomi.sdk.ConsentRepository::class.java)
        target.contextHelper = container.get(io.didomi.sdk.ContextHelper::class.java)
        target.gcmRepository = container.get(io.didomi.sdk.GcmRepository::class.java)
        target.httpRequestHelper = container.get(io.didomi.sdk.HttpRequestHelper::class.java)
        target.languagesHelper = container.get(io.didomi.sdk.LanguagesHelper::class.java)
        target.remoteFilesHelper = container.get(io.didomi.sdk.RemoteFilesHelper::class.java)
        target.resourcesHelper = container.get(io.didomi.sdk.ResourcesHelper::class.java)
        target.sharedPreferences =
            container.get(android.content.SharedPreferences::class.java)
        target.syncManager = container.get(io.didomi.sdk.SyncManager::class.java)
        target.multiUserSyncManager =
            container.get(io.didomi.sdk.MultiUserSyncManager::class.java)
        target.iabStorageRepository =
            container.get(io.didomi.sdk.IabStorageRepository::class.java)
        target.uiStateRepository = container.get(io.didomi.sdk.UiStateRepository::class.java)
        target.uiProvider = container.get(io.didomi.sdk.UiProvider::class.java)
        target.userChoicesInfoProvider =
            container.get(io.didomi.sdk.UserChoicesInfoProvider::class.java)
        target.userStatusRepository =
            container.get(io.didomi.sdk.UserStatusRepository::class.java)
        target.userRepository = container.get(io.didomi.sdk.UserRepository::class.java)
        target.userStorageRepository =
            container.get(io.didomi.sdk.UserStorageRepository::class.java)
        target.vendorRepository = container.get(io.didomi.sdk.VendorRepository::class.java)
        target.navigationManager = container.get(io.didomi.sdk.NavigationManager::class.java)
        target.dcsRepository = container.get(io.didomi.sdk.DcsRepository::class.java)
        target.tokenRepository = container.get(io.didomi.sdk.TokenRepository::class.java)
        target.javaScriptEngine = container.get(io.didomi.sdk.JavaScriptEngine::class.java)
        target.ioDispatcher = container.get(
            t9.L_2::class.java,
            io.didomi.sdk.core.annotation.IoDispatcher::class.java
        )
        target.mainDispatcher = container.get(
            t9.L_2::class.java,
            io.didomi.sdk.core.annotation.MainDispatcher::class.java
        )
    }
}
