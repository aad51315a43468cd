package com.zalvebex.youyou.presentation.view

import com.zalvebex.youyou.mvp.model.TaskCpdBean

/**
 * The try-installed-apps list (TaskCpdHistoryFragment).
 */
interface TaskCpdHistoryView : BaseView {

    fun onTaskCpdLoaded(taskCpdBean: TaskCpdBean)

    /**
     * The load ended without new tasks (error or refused); the screen ends its refresh.
     */
    fun onDataUpdated()
}
