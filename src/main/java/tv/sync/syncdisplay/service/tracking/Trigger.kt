package tv.sync.syncdisplay.service.tracking

enum class Trigger(val type:String) {
    ACR("acr"), REMOTE_ACR("remote-acr"), PUSH("push")
}
