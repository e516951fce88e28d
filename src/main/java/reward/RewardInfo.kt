package reward

/** The reward of a rewarded ad. */
interface RewardInfo
