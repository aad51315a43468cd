// Stand-in for the Coral (TZ) ad SDK's reward task (no task is ever offered by the stand-in).
package com.tz.sdk.coral.task;

public class RewardTask {
}
