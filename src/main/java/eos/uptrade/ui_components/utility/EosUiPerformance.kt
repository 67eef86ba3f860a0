/*
 * Collects elapsed-time samples in milliseconds: beforeExecute marks a start, and each
 * afterExecute appends the time since the last mark and starts a new one.
 */
package eos.uptrade.ui_components.utility

class EosUiPerformance (className: String) {

    val startTime = System.currentTimeMillis()
    var timestamp: Long = 0
    var list = ArrayList<Long>()
    var tag = className

    /**
     * Should follow beforeExecute; while timestamp is still 0 the sample is the whole wall-clock
     * time since the epoch.
     */
    fun afterExecute(task: String) {
        val now = System.currentTimeMillis()
        list.add((now - timestamp))
        beforeExecute()
    }

    fun beforeExecute() {
        timestamp = System.currentTimeMillis()
    }

    fun finished(taskNameTag: String) {
        var sum: Long = 0
        list.forEach { sum += it }

        val finish = System.currentTimeMillis()
    }

}
