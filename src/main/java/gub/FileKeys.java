/*
 * Gathers string constants that name the keys for piece appearance, piece and board size, board
 * scaling, plugin, title, version and look settings, along with the pair of markers that open and
 * close a text block, so other code refers to these names instead of retyping the literals.
 */
package gub;

//begin interface FileKeys
public interface FileKeys {


      //Piece keys
      public static final String KEY_BORDERED="BORDERED";
      public static final String KEY_BORDER_COLOR="BORDER_COLOR";
      public static final String KEY_COVERED="COVERED";
      public static final String KEY_COVER_COLOR="COVER_COLOR";
      public static final String KEY_LABELED="LABELED";
      public static final String KEY_LABEL_COLOR="LABEL_COLOR";
      /**
       * The stored key is BACKGROUND_ON, not the constant's name, so text written by hand must use
       * that value.
       */
      public static final String KEY_BACKGROUND="BACKGROUND_ON";
      public static final String KEY_BACKGROUND_COLOR="BACKGROUND_COLOR";

      public static final String KEY_STRING="STRING";
      public static final String KEY_PIECE="PIECE";

      //Default piece key
      public static final String _DEFAULT_="_DEFAULT_";

      public static final String KEY_PIECE_WIDTH="PIECE_WIDTH";
      public static final String KEY_PIECE_HEIGHT="PIECE_HEIGHT";

      public static final String KEY_VERSION="REQUIRED_VERSION";

      public static final String KEY_TITLE="TITLE";
      public static final String KEY_PIECE_FORMAT="PIECE_FORMAT";

      public static final String KEY_BOARD_FILE="BOARD_FILE";
      public static final String KEY_BOARD_SIZE="BOARD_SIZE";
      public static final String KEY_BOARD_WIDTH="BOARD_WIDTH";
      public static final String KEY_BOARD_HEIGHT="BOARD_HEIGHT";
      public static final String KEY_BOARD_SCALING="BOARD_SCALING";
      public static final String KEY_PLUGIN="PLUGIN";

      //Begin and end markers for text blocks
      public static final String KEY_TEXT_START="TEXT>>";
      /**
       * The end marker mirrors the start marker with the arrows reversed, so both point inward
       * toward the enclosed text.
       */
      public static final String KEY_TEXT_END="<<TEXT";

      //Scale images
      public static final String KEY_SCALE_IMAGES="SCALE_IMAGES";

      //Preview window picture location
      public static final String PIECE_PREVIEW="PIECE_PREVIEW";

      public static final String KEY_LAF="LAF";

      /**
       * Unlike the other keys this one is lowercase and dotted, in the style of a Java system
       * property name.
       */
      public static final String KEY_DATA_DIR="data.dir";

}//end interface FileKeys
