import javax.microedition.lcdui.Font;

/** A simple interface for creating different font combinations. */
public interface FontSet {
  /** Small monospace bold font. */
  Font boldMonospaceSmall = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
      Font.SIZE_SMALL);
  /** Small monospace plain font. */
  Font plainMonospaceSmall = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
      Font.SIZE_SMALL);
  /** Large monospace bold font. */
  Font boldMonospaceLarge = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
      Font.SIZE_LARGE);
  /** Medium monospace bold font. */
  Font boldMonospaceMedium = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
      Font.SIZE_MEDIUM);
  /** Small system plain font, used for Chinese messages. */
  Font cjkFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
      Font.SIZE_SMALL);
}
