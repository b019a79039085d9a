package pscs.icons;

/**
 * Anchor for the images of this package: Icons.class.getResource("save.png").
 */
public class Icons {
}
