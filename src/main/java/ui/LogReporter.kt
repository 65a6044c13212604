package ui

/** Posted to the home screen: kind 7 shows the performance statistics prompt. */
typealias LogReporter = app.launcher.task.TaskRunnable
