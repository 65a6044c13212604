package R;

/** The outcome of importing a driver package: DriverSuccess or DriverError. */
public abstract sealed class DriverResult permits DriverSuccess, DriverError {
}
