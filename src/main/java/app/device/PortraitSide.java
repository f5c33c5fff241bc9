package app.device;

/**
 * Which top corner of a portrait-mounted screen the panel's top edge turned to. Also read as
 * MountSide (LastSlotStore) and device.Direction (orientation setup).
 */
public enum PortraitSide {
    TOP_LEFT,
    TOP_RIGHT
}
