/*
 * Collects a shared vocabulary of string and int constants: property names for pieces, message
 * names grouped by family, game action names, property-file keys, and default network ports and
 * names. The piece-property, piece-message, plugin and net families each have a prefix constant
 * whose value begins every member's value, so a name can be classified with a startsWith test.
 * Interface fields are implicitly static and final, so implementing classes can use these names
 * unqualified.
 */
package gub;

import java.io.Serializable;

//begin interface GUBProperties
public interface GUBProperties extends Serializable {

      public static final long serialVersionUID = 2428893139040795761L;

      /**
       * Every piece property value below, PropPcName through PropPcID, starts with this prefix, so
       * a startsWith test on it tells piece properties apart from other names.
       */
      public static final String PROP_PREFIX_PIECES="PropPc";

      //Piece properties
      public static final String PropPcName="PropPcName";
      public static final String PropPcLabel="PropPcLabel";
      public static final String PropPcLocation="PropPcLocation";
      public static final String PropPcNote="PropPcNote";
      public static final String PropPcImageName="PropPcImageName";
      public static final String PropPcBackground="PropPcBackground";
      public static final String PropPcTextColor="PropPcTextColor";
      public static final String PropPcCoverColor="PropPcCoverColor";
      public static final String PropPcBorderColor="PropPcBorderColor";
      public static final String PropPcSize="PropPcSize";
      public static final String PropPcUpdate="PropPcUpdate";
      public static final String PropPcBounds="PropPcBounds";
      public static final String PropPcShowBorder="PropPcShowBorder";
      public static final String PropPcShowLabel="PropPcShowLabel";
      public static final String PropPcScaleImage="PropPcScaleImage";
      public static final String PropPcShowImage="PropPcShowImage";
      public static final String PropPcTransparent = "PropPcTransparent";
      public static final String PropPcIsCovered = "PropPcIsCovered";
      public static final String PropPcEditable = "PropPcEditable";

      /**
       * PC_MOVE and PC_COPY, declared next, are distinct ints (0 and 1); any further drop code
       * needs a value other than these.
       */
      public static final String PropPcDropAction = "PropPcDropAction";
      public static final int PC_MOVE=0;
      public static final int PC_COPY=1;
      public static final String PropPcFlags="PropPcFlags";
      public static final String PropPcLook="PropPcLook";

      public static final String PropPcID="PropPcID";

      /**
       * Besides MsgPcRemove, the generic MsgPcClicked value also starts with MsgPc, so a prefix
       * test on this constant matches both.
       */
      public static final String MSG_PREFIX_PIECES="MsgPc";

      //Piece messages
      public static final String MsgPcRemove="MsgPcRemove";

      /**
       * A single pipe; if passed to String.split it must be escaped or quoted, since there it
       * means regex alternation and would split between every character.
       */
      public static final String DELIMITER="|";

      /**
       * A compile-time constant, so the compiler inlines it into classes that read it; changing it
       * means recompiling them, and branches guarded by it may be dropped.
       */
      public static final boolean DEBUG_GAMEFILE=true;




      //Game actions
      public static final String ACTION_NEW_GAME="ACTION_NEW_GAME";
      /**
       * Like the other ACTION_ constants around it, the value repeats the constant's name exactly.
       */
      public static final String ACTION_END_GAME="ACTION_END_GAME";
      public static final String ACTION_LOAD_FILE="ACTION_LOAD_FILE";
      public static final String ACTION_SAVE_FILE="ACTION_SAVE_FILE";
      public static final String ACTION_ABOUT="ACTION_ABOUT";
      public static final String ACTION_UNPLUG="ACTION_UNPLUG";
      public static final String ACTION_TOGGLE_DROP_CENTER="ACTION_TOGGLE_DROP_CENTER";

      //Generic Messages
      public static final String MsgGeneric = "MsgGeneric";
      public static final String MsgError = "MsgError";
      public static final String MsgPcClicked = "MsgPcClicked";

      //Board Messages
      public static final String MsgBoardLoaded = "MsgBoardLoaded";
      public static final String MsgBoardPcAdded = "MsgBoardPcAdded";
      public static final String MsgBoardPcReAdded = "MsgBoardPcReAdded";
      /**
       * The value spells Resync with a lowercase s, unlike the constant's name.
       */
      public static final String MsgBoardPcReSync = "MsgBoardPcResync";
      public static final String MsgBoardPcRemoved = "MsgBoardPcRemoved";
      public static final String MsgBoardGeneric = "MsgBoardGeneric";

      public static final String MsgBoardCreateTeam = "MsgBoardCreateTeam";
      public static final String MsgBoardAddToTeam = "MsgBoardAddToTeam";
      public static final String MsgBoardRemoveFromTeam = "MsgBoardRemoveFromTeam";
      public static final String MsgBoardUpdateTeam = "MsgBoardUpdateTeam";
      public static final String MsgBoardRemoveTeam = "MsgBoardRemoveTeam";

      /**
       * These four values read Piec where their names read Piece, while
       * MsgBoardAuxilaryPieceSelect does not, so compare through the constants rather than retyped
       * literals.
       */
      public static final String MsgBoardAddPieceSelect = "MsgBoardAddPiecSelect";
      public static final String MsgBoardRemovePieceSelect = "MsgBoardRemovePiecSelect";
      public static final String MsgBoardSetPieceSelection = "MsgBoardSetPiecSelection";
      public static final String MsgBoardClearPieceSelection = "MsgBoardClearPiecSelection";
      public static final String MsgBoardAuxilaryPieceSelect = "MsgBoardAuxilaryPieceSelect";

      //Plugin Messages
      public static final String MSG_PREFIX_PLUGINS="MsgPlugin";
      public static final String MsgPluginGeneric = "MsgPluginGeneric";
      /**
       * The name puts Request first but the value keeps the MsgPlugin prefix up front, so prefix
       * tests on MSG_PREFIX_PLUGINS still match it.
       */
      public static final String MsgRequestPluginVersion = "MsgPluginRequestVersion";
      public static final String MsgPluginVersion = "MsgPluginVersion";
      public static final String MsgPluginDiceRoll = "MsgPluginDiceRoll";
      public static final String MsgPluginRequestPlugin = "MsgPluginRequestPlugin";
      public static final String MsgPluginRequestUnplug = "MsgPluginRequestUnplug";
      public static final String MsgPluginGenericError = "MsgPluginGenericError";

      //Net Messages
      public static final String MSG_PREFIX_NET="MsgNet";
      public static final String MsgNetClientError = "MsgNetClientError";
      /**
       * The value is MsgNetMsgGeneric, not MsgNetGeneric; it still begins with MSG_PREFIX_NET like
       * every other net message.
       */
      public static final String MsgNetGeneric = "MsgNetMsgGeneric";
      public static final String MsgNetChat = "MsgNetChat";
      public static final String MsgNetServer = "MsgNetServer";
      public static final String MsgNetBroadcast = "MsgNetBroadcast";
      public static final String MsgNetAcceptClient = "MsgNetAcceptClient";
      public static final String MsgNetClientName = "MsgNetClientName";
      public static final String MsgNetRequestClientVersion = "MsgNetRequestClientVersion";
      public static final String MsgNetClientVersion = "MsgNetClientVersion";
      public static final String MsgNetClientStarting = "MsgNetClientStarting";
      public static final String MsgNetClientStartupFailed = "MsgNetClientStartupFailed";

      //Property File strings
      public static final String INI_BOARD_FILE = "board.file";
      public static final String INI_BOARD_SCALING = "board.scaling";
      public static final String INI_BOARD_WIDTH = "board.width";
      public static final String INI_BOARD_HEIGHT = "board.height";
      public static final String INI_PIECE_FILE = "piece.file";
      /**
       * Despite the constant's name, the key stored is session.name.
       */
      public static final String INI_JSDT_SESSION_TYPE = "session.name";
      public static final String INI_JSDT_SERVER_PORT = "server.port";
      public static final String INI_IMAGE_CACHE = "image.cache";
      public static final String INI_CHAT_TIMESTAMP_SHOW = "chat.timestamp.show";
      public static final String INI_BOARD_TOOLBAR_SHOW = "board.toolbarbar.show";
      public static final String INI_BOARD_CHAT_AREA_SHOW =  "board.chat_area.show";
      public static final String INI_BOARD_ACTION_BAR_SHOW =  "board.action_bar.show";
      public static final String INI_BOARD_ACTION_BAR_TOP =  "board.action_bar.top";
      public static final String INI_BOARD_SPLIT_HORIZONTAL = "board.split.horizontal";
      public static final String INI_FLOATING_ROOM_WINDOWS = "rooms.floating";
      public static final String INI_DEFAULT_FLOATING_ROOM_WINDOWS = "default_room.floating";
      public static final String INI_TABBED_ROOMS = "rooms.chat.tabbed";

      /**
       * The server and client defaults are adjacent but distinct, 4461 and 4462, so the two
       * defaults never name the same port.
       */
      public static final int DEFAULT_SERVER_PORT = 4461;
      public static final int DEFAULT_CLIENT_PORT = 4462;
      public static final String JSDT_CONNECTION_TYPE = "socket";
      public static final String DEFAULT_SESSION_NAME = "GUBSession";
      public static final String DEFAULT_CHANNEL_NAME = "GUBChannel";

}//end interface GUBProperties
