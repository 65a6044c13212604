package polling

/** The home screen's status poller: kind 6 of the poller, every 2 s while the screen is shown. */
typealias StatusPoller = app.tasks.PollingTask
