package discs

/** A disc search result: the class GameInstaller.createPayload returns. */
typealias DiscScan = H.PayloadHolder
