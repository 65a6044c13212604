package scan

/** A disc search result: the class GameInstaller.createPayload returns. */
typealias FileScan = H.PayloadHolder
