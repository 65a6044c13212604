package R

/** The performance statistics store under the name LogTask uses. */
typealias PerfStats = LogQueueStore
