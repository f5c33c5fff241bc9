package app.device;

/**
 * Which top corner of a portrait-mounted screen the panel's top edge turned to.
 */
public enum PortraitSide {
    TOP_LEFT,
    TOP_RIGHT
}
