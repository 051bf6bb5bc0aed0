/*
 * Runs a three-seat landlord card game on a full-screen MIDP canvas, paced to 70 ms per frame by
 * the loop in run, which a thread from startThread executes. A few exit and SMS states read keys
 * directly in run; after that, update applies input and game rules and paint draws, and both
 * switch on the integer state and, during a round, on subState. keyPressed records presses in the
 * static keyState slots, which handlers test each frame and clearKeys empties, while setScene
 * loads images over many frames, driven by loadProgress. Round play hands card work to the
 * StackRenderer seats and CardRules, and settleScore splits the score. The score, unlock level,
 * rankings and item stocks persist in several record stores.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * The constructor publishes this object through the static instance field and gives it to each of
 * the three seats. Much of the shared state is static (keyState, seats, card images,
 * setAsideCards, currentSeat), so a second instance would overwrite what the first set up.
 */
public final class DizhuGame extends Canvas implements Runnable {

	/**
	 * Four frames shown one after another while flashing is set. They are loaded at step 5 of the
	 * game-scene load in setScene(3).
	 */
	private Image[] flashFrames;
	/**
	 * Set whenever any seat plays a hand of five or more cards, in the same step that doubles
	 * multiplier. paint draws flashFrames while it is true and clears it after twelve frames.
	 */
	private boolean flashing;
	/**
	 * Set on the result screen when a story-mode score reaches the next unlock threshold. The next
	 * key press in subState 11 then opens the unlock screen (state 56) instead of dealing a new
	 * round.
	 */
	private boolean levelUpShown;
	/**
	 * Number of roles unlocked beyond the first in story mode: role i can be confirmed in state 52
	 * only while level >= i. It is read from the one-byte record in the levelddz store, raised by
	 * paint on the result screen and kept at 5 or below.
	 */
	private byte level;
	/**
	 * Score needed per unlock step. The next role opens when score >= levelScoreStep * (level +
	 * 1), so 20 points are needed at level 0, 40 at level 1 and 60 at level 2.
	 */
	private int levelScoreStep = 20;
	/**
	 * Set in state 50: 1 for the free mode and 2 for the story mode. Only mode 2 writes the score
	 * to the save store, raises the unlock level and draws the score frame during a round.
	 */
	private int mode;
	/**
	 * Role numbers 0..5 for the player (seat 0), the right-hand seat 1 and the left-hand seat 2.
	 * They index roleText, roleImages, playerImages and the nine-line blocks of roleLines.
	 */
	private int playerRole;
	private int rightRole;
	private int leftRole;
	/**
	 * Role descriptions indexed by role number, scrolled as a marquee under the portrait of the
	 * selected role in states 51 and 52.
	 */
	private String roleText[] = {
			"花和尚 鲁智深：为人性如烈火，好打抱不平，因三拳打死镇关西，为避祸出走，后在五台山文殊院出家为僧，因背上刺有花绣，故此江湖上人送绰号“花和尚”。 ",
			"神行太保 戴宗：从师学得道术，把两个甲马拴在两只腿上，作起“神行法”，一日能行五百里；把四个甲马拴在腿上，一日能行八百里。人送外号外号“神行太保”",
			"黑旋风 李逵：长相黝黑粗鲁，小名铁牛，江湖人称“黑旋风”，因打死人而流亡江州，做了个小牢头。为人心粗胆大、率直忠诚、仗义疏财。",
			"智多星 吴用：满腹经纶，通晓六韬三略，足智多谋，常以诸葛亮自比，道号“加亮先生”，人称“智多星”",
			"小李广 花荣：清风寨武知寨，少年将军，掌中一条银枪，有着一身惊人的好武艺，射得一手好箭，能够百步穿杨，人们爱其武艺，把他比做汉朝的名将李广",
			"插翅虎 雷横：原是步兵都头，打铁出身，学了一身好武艺，因能跳过几丈宽涧，外号“插翅虎”。", };
	/**
	 * Escaped text that the first title item wraps on newlines at 235 pixels and scrolls upward in
	 * state 111.
	 */
	private String introText = "\u903c\u4e0a\u6881\u5c71\n\u805a\u5927\u4e49\uff0c\u66ff\u5929\u884c\u9053\n\u58f0\u95fb\u5904\n\u56db\u6d77\u7ffb\u817e\uff0c\u4e91\u6c34\u6fc0\u6012\n\u5403\u94c1\u54ac\u94a2\u662f\u82f1\u8c6a\n\u7fbd\u6247\u7eb6\u5dfe\u975e\u5c0f\u5deb\n\u5f85\u7237\u7237\u6536\u62fe\u65e7\u9f99\u56fe\uff0c\u770b\u6c89\u6d6e\n\u9ec4\u53d1\u77ed\uff0c\u4e7e\u5764\u4e71\n\u53e3\u4e2d\u53e3\uff0c\u5c71\u5916\u5c71\n\u8c2c\u513f\u6d3c\u5929\u673a\uff0c\u7b49\u95f2\u7aa5\u7834\n\u4e94\u5343\u5e74\u6765\u6cbb\u4e71\u9636\n\u4e00\u767e\u5355\u516b\u5174\u4ea1\u7978\n\u51ed\u8bb0\u53d6\u524d\u671d\u5200\u5175\u6025\n\u518d\u8dcb\u6248";
	/**
	 * Marquee text for state 50. freeModeText is shown while selection is 0 and storyModeText
	 * otherwise.
	 */
	private String freeModeText = "自由模式：可以任意选择角色，与梁山好汉斗地主。";
	private String storyModeText = "剧情模式：以花和尚为角色，击败戴宗、李逵等人，赢得梁山头把交椅。";
	/**
	 * Portraits indexed by role number. Scene 2 loads all six, while scene 3 reloads only the
	 * three roles in play, so the other slots stay null during a round.
	 */
	private Image[] roleImages;
	// marquee position on the selection screens, frame counter of the bomb flash in game
	private int textScroll;
	/**
	 * 54 escaped lines, nine per role in role order. paint reads them as roleLines[role * 9 +
	 * offset].
	 */
	private String[] roleLines = {
			"\u9152\u8089\u7a7f\u80a0\u8fc7\uff0c\u4f5b\u7956\u5fc3\u4e2d\u5750\uff0c\u53d1\u724c\uff01",
			"\u4e09\u62f3\u6253\u6b7b\u9547\u5173\u897f\uff01\u8001\u8872\u5168\u6765\u30023\u5206\uff01",
			"\u5012\u62d4\u5782\u6768\u67f3\uff0c\u8fd9\u6b21\u62d4\u4e24\u9897\u30022\u5206\uff01",
			"\u629b\u7816\u5f15\u7389\uff0c\u770b\u80fd\u4e0d\u80fd\u7838\u5012\u4eba\uff011\u5206\uff01",
			"\u8001\u8872\u4e0b\u624b\u592a\u91cd\u4f60\u4eec\u6765\uff01",
			"\u8001\u8872\u51fa\u5de1\u5c0f\u9b3c\u8ba9\u9053\u3002",
			"\u7a9d\u56ca\uff0c\u8be5\u51fa\u624b\u65f6\u5c31\u51fa\u624b",
			"\u6709\u5fc3\u7688\u4f9d\u4f5b\u95e8\uff0c\u8fd9\u9999\u6cb9\u94b1\u591a\u591a\u76ca\u5584\uff01",
			"\u7ed3\u4e49\u5144\u5f1f\uff0c\u6709\u94b1\u5927\u5bb6\u82b1...",
			"\u795e\u884c\u592a\u4fdd\uff0c\u65e5\u884c\u516b\u767e\u91cc\u3002\u901f\u901f\u53d1\u724c\uff01",
			"\u4e0a\u4e86\u6cd5\u573a\u90fd\u8ba9\u6211\u8dd1\u4e86\uff0c\u798f\u5927\u547d\u5927\uff013\u5206\uff01",
			"\u4e8b\u4e8b\u7559\u4e00\u7ebf\uff0c\u4ed6\u65e5\u597d\u60f3\u89c1\uff012\u5206\uff01",
			"\u5b66\u4e86\u9053\u672f\uff0c\u5148\u7b97\u4e00\u5366\u3002\u6025\u6025\u5982\u610f\u4ee4\uff011\u5206",
			"\u591c\u9053\u8d70\u591a\u4e86\uff0c\u9634\u6c9f\u5c82\u80fd\u7ffb\u8239...",
			"\u8d70\u4e0d\u52a8\u5c31\u8ba9\u8ba9\uff0c\u522b\u6863\u8def\u3002",
			"\u6211\u8fd9\u5c31\u662f\u4f60\u4e0d\u53bb\u7684\u5c71\u6881",
			"\u4eba\u65e0\u6a2a\u8d22\u4e0d\u5bcc\uff0c\u9a6c\u65e0\u591c\u8349\u4e0d\u80a5\u554a\uff01",
			"\u5e38\u5e74\u5954\u6ce2\uff0c\u5f53\u7ed9\u5c0f\u9b3c\u4e70\u8def\u4e86...",
			"\u522b\u770b\u4ffa\u662f\u7c97\u4eba\uff0c\u4ffa\u4e5f\u5f53\u8fc7\u53bf\u5b98\u3002\u7b97\u89c1\u8fc7\u5927\u4e16\u9762\uff01",
			"\u4eba\u9ed1\uff0c\u624b\u66f4\u9ed1\uff0c\u8c01\u4e5f\u522b\u548c\u6211\u62a2\uff013\u5206\uff01",
			"\u674e\u9b3c\u88c5\u5b8c\u674e\u9035\uff0c\u674e\u9035\u75db\u6253\u674e\u9b3c\uff012\u5206\uff01",
			"\u7b49\u5f85\u8fd0\u6c14\u597d\u8f6c\uff0c\u4e0d\u8981\u4e0d\u8f6c\u554a\uff011\u5206\uff01",
			"\u8fd9\u4e00\u9053\u6211\u5fcd\u4e86\uff0c\u4e00\u4f1a\u5927\u65a7\u62db\u547c.",
			"\u8fd9\u4f60\u90fd\u7ba1\u4e0d\u4e0a\uff0c\u8fd8\u51fa\u6765\u62e6\u8def\u62a2\u52ab",
			"\u80fd\u7ba1\u7ba1\uff0c\u4e0d\u80fd\u7ba1\u522b\u88c5\uff0c\u6536\u8d39\u7ad9\u3002",
			"\u7ed9\u5b8b\u6c5f\u54e5\u54e5\u4e70\u9152\u53bb\u55bd\uff01",
			"\u4eba\u8981\u662f\u80cc\u559d\u51c9\u6c34\u90fd\u585e\u7259\u554a......",
			"\u6c42\u98ce\u5f97\u98ce\uff0c\u6c42\u96e8\u5f97\u96e8\u300254\u5f20\u7eb8\u724c\u5fd7\u5728\u5343\u91cc\uff01",
			"\u6ee1\u8179\u7ecf\u7eb6\uff0c\u901a\u6653\u516d\u97ec\u4e09\u7565\uff013\u5206\uff01",
			"\u4e0d\u4f1a\u800d\u4e24\u6761\u94dc\u934a\uff01\u5c31\u4e0d\u6562\u53eb\u8fd92\u5206\uff01",
			"\u672a\u96e8\u7ef8\u7f2a\uff0c\u51b3\u6218\u5343\u91cc\uff011\u5206\uff01",
			"\u4eba\u7b97\u4e0d\u5982\u5929\u7b97...",
			"\u4f60\u8fd9\u5c71\u5934\u62e6\u4e0d\u4f4f\u6211\u8fd9\u4e1c\u98ce\uff0c\u6211\u501f...",
			"\u624b\u91cc\u6ca1\u6709\u738b\u724c\uff0c\u600e\u53ef\u505a\u8fd9\u5730\u4e3b...",
			"\u5929\u4e0b\u4e8b\uff0c\u4e00\u7406\u901a\u767e\u7406\u660e\u3002\u6211\u4e3b\u6c89\u6d6e!",
			"\u80dc\u8d25\u4e43\u5175\u5bb6\u5e38\u4e8b\uff0c\u5175\u8005\u8be1\u9053\u4e5f...",
			"\u5c0f\u5c0f\u5730\u4e3b\u62ff\u5206\u6765\u3002\u53d1\u724c",
			"\u91d1\u67aa\uff0c\u98de\u7bad\uff0c\u5feb\u9a6c\u7f3a\u4e00\u4e0d\u53ef\u3002\uff013\u5206\uff01",
			"\u5927\u4e08\u592b\u4e00\u7bad\u5c04\u53bb\u7834\u4e24\u621f\uff0c\u827a\u60ca\u4f17\u4eba\uff012\u5206\uff01",
			"\u82cd\u8747\u592a\u5c0f\uff0c\u53ea\u5c04\u5176\u4e00\u7fc5\uff0c\u7559\u5176\u6027\u547d\uff011\u5206\uff01",
			"\u5c0f\u674e\u98de\u5200\u4f8b\u65e0\u865a\u53d1\u4e5f\u6709\u6253\u4e0d\u4e2d\u7684\u65f6\u5019...",
			"\u767e\u4e07\u519b\u4e2d\u53d6\u654c\u4eba\u9996\u7ea7\uff0c\u4f60\u80fd\u62e6\u4f4f\u6211...",
			"\u522b\u52c9\u5f3a\u4e86\uff0c\u53d7\u4f24\u5c31\u4e0d\u597d\u4e86...",
			"\u5929\u8fb9\u6709\u96c1\u7fa4\u98de\u8fc7\uff0c\u5f13\u5f00\uff0c\u5f26\u54cd\uff0c\u96c1\u843d\uff01",
			"\u6211\u4e0d\u662f\u4e0d\u884c\uff0c\u662f\u4eba\u592a\u72e1\u733e...",
			"\u5927\u4e08\u592b\u5f53\u9a6c\u9769\u88f9\u5c38\uff0c\u767e\u884c\u5b5d\u4e3a\u5148\uff01",
			"\u8fb1\u6211\u6bcd\u8005\uff0c\u6b3a\u6211\u53cb\u8005\uff01\u7559\u4e0b\u6c5d\u5934\uff013\u5206\uff01",
			"\u4e0a\u601d\u62a5\u6548\u56fd\u5bb6\uff0c\u4e0b\u601d\u5efa\u7acb\u529f\u540d\uff012\u5206\uff01",
			"\u660e\u667a\u4e0d\u53ef\u4e3a\u800c\u4e3a\u4e4b\uff0c\u624d\u4e43\u5927\u4e08\u592b\uff011\u5206\uff01",
			"\u4f60\u5148\u8dd1\u4f1a\uff0c\u6211\u4e0d\u4fe1\u4f60\u8fd8\u80fd\u8dd1\u8fc7\u6211\u63d2\u7fc5\u864e...",
			"\u771f\u4e43\u6b8b\u5c06\uff0c\u600e\u4e48\u6709\u8138\u5b58\u6d3b\u4e8e\u4e16...",
			"\u4f60\u80fd\u5fcd\u8fb1\u8d1f\u91cd\uff0c\u6211\u5c31\u4e00\u68d2\u5230\u5e95...",
			"\u8d62\u94b1\u5b5d\u656c\u6211\u7684\u8001\u5a18\uff01",
			"\u6211\u63d2\u7fc5\u864e\u6ca1\u6709\u8fc7\u4e0d\u53bb\u7684\u6c9f\u6c9f\u58d1\u58d1..." };
	/**
	 * Corner ornament that drawFrame draws at all four corners; three of the copies are flipped or
	 * rotated.
	 */
	private Image listImage;
	/**
	 * Letters drawn by drawRanking. Each rankGrid value is an index into this array, so stored
	 * values must lie in 0..25.
	 */
	private char[] letters = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I',
			'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U',
			'V', 'W', 'X', 'Y', 'Z' };
	/**
	 * Five ints taken from the start of the ddza record and drawn as the score column of the state
	 * 101 ranking page.
	 */
	private int[] ownScores = { 0, 0, 0, 0, 0 };
	private int scrollX;
	/**
	 * Incremented by drawRanking on every frame and reset to 0 when a game scene finishes loading.
	 */
	private int rankingFrames;
	private boolean pendingSound;
	private boolean hintShown;
	private boolean sceneReady;
	/**
	 * Three columns of five letter indexes each. They are read from the ddza record right after
	 * ownScores, which makes 5 + 15 ints in all.
	 */
	private int[][] rankGrid = new int[3][5];
	private RecordStore store;
	/**
	 * Id of the ddza record to read. It is the store's next record id minus one, or the id
	 * returned when the first record is added to an empty store.
	 */
	private static int saveNumber = 0;
	private Image coverImage = null;
	private Image[] menuImages = null;
	private Image swordImage = null;
	private Image cursorImage = null;
	private Image menuBackImage;
	private Image scoreImage = null;
	private Image selectImage = null;
	private Image[] playerImages = null;
	public static Image cardSprite = null;
	private Image mainImage = null;
	static Image dizhuImage = null;
	public static Image cardImage = null;
	public static Image cardBackImage = null;
	/**
	 * Top-left corner of the bidding panel, set when the game scene finishes loading. The player's
	 * role image is centred with 10 px of horizontal and 90 px of vertical allowance, so a 200x150
	 * image gives (15, 40).
	 */
	private static int panelX;
	private static int panelY;
	/**
	 * One slot per logical key, set to 1 by keyPressed and zeroed by clearKeys. Slots 0..4 are up,
	 * down, left, right and centre; 15 and 16 come from the codes -6 and -7; the remaining slots
	 * are number and symbol keys. Handlers test the slots on every frame, so a press stays visible
	 * until something clears it.
	 */
	static byte[] keyState = new byte[19];
	private static byte[] keyBuffer = new byte[19];
	/**
	 * Cursor shared by three screens. The title menu wraps it over menuImages, and the mode choice
	 * in state 50 and the role carousel in states 51 and 52 wrap it over 0..5. Each of these
	 * screens resets it to 0 when it is left.
	 */
	private int selection = 0;
	/**
	 * Frames per card in the deal animation: card n appears once dealCounter / 2 reaches n, so a
	 * hand of 17 cards would take 34 frames.
	 */
	private int cardAppearThreshold = 2;
	private int dealCounter = 0;
	/**
	 * Frames counted in subState 0 before the seat in turn acts. The action runs once holdCounter
	 * exceeds holdThreshold, which is on the fourth frame.
	 */
	private int holdCounter = 0;
	private int holdThreshold = 3;
	/**
	 * Frames spent in subStates 3, 4, 6 and 10, which show a seat's play or pass before the turn
	 * moves on. waitLimit (6) applies to subStates 6 and 10.
	 */
	private int waitCounter = 0;
	private int waitLimit = 6;
	/**
	 * Frames for the shuffle, deal-line and bid-result messages in subStates 8, 9 and 12. 32
	 * frames last about 2.2 s at the 70 ms frame length.
	 */
	private int phaseLimit = 32;
	private int phaseCounter = 0;
	/**
	 * Seat whose turn it is: 0 the player, 1 the right seat, 2 the left seat. resetGame sets it to
	 * -1, and it stays there until bidding picks the landlord.
	 */
	private static int currentSeat = -1;
	/**
	 * Seat that played lastHand. When the turn comes back to this seat, nobody beat its play, so
	 * the seat leads a new hand.
	 */
	int lastSeat = -1;
	/**
	 * Bidding cursor. Values 0..3 select the 3-point, 2-point, 1-point and pass buttons, giving
	 * bid = 3 - cursor; value 4 is the entry to the item panel.
	 */
	private int bidCursor = 0;
	public static DizhuGame instance;
	/**
	 * Indexed by seat number. Each seat holds its hand (tileIds and tileSuits in parallel), the
	 * cards it last put down (topTiles and topSuits), the marked card indexes, its bid, its cursor
	 * and its scoreChange.
	 */
	public static StackRenderer[] seats;
	/**
	 * subState saved when the in-game menu (state 7) opens; it is restored when the menu closes.
	 */
	private int returnSubState;
	/**
	 * First seat to empty its hand this round, or -1 until then. The winnerSeat == -1 checks keep
	 * settleScore from running twice in a round.
	 */
	private int winnerSeat;
	private int payFlag;
	/**
	 * Landlord seat chosen by the auction, or -1 before the auction ends. settleScore uses it to
	 * decide who pays whom.
	 */
	public int bidSeat;
	/**
	 * Three card values, kept static and read only at the end of the auction in subState 16.
	 */
	public static int[] setAsideCards = new int[3];
	/**
	 * Hand on the table that the next play must beat. It is reset to Hand(0, 0, 0) for every round
	 * and whenever seat 0 leads.
	 */
	private Hand lastHand;
	/**
	 * Winning bid, from 1 to 3. When all three seats pass, seat 1 becomes landlord with a bid of
	 * 1.
	 */
	private int bidValue;
	/**
	 * Round multiplier. It starts at 1 and doubles for each hand of five or more cards, so two
	 * such hands make it 4.
	 */
	private int multiplier;
	private MidiPlayer music;
	private ScoreStore rankingData;
	private Image itemImages[];
	public static Image giveUpImage = null;
	private Image backgroundImage;
	private int[] rankingScores;
	/**
	 * Item slots, persisted as the ranking store's extras. Slots 0..2 count the single-use items,
	 * slots 3..5 hold the rounds left on the timed items (10 or 20 when bought), and slot 6 holds
	 * the chosen background number, loaded as /b<n>.png.
	 */
	private int itemCounts[];
	private String[] rankingNames;
	/**
	 * Screen row of the shop cursor, 0..2. shopIndex is the item under that row.
	 */
	private byte shopCursor;
	/**
	 * For each item, how many times its buy option has been pressed. For the timed items 3..5, a
	 * value above 1 while the item still has rounds left blocks another purchase. subState 13
	 * resets the value to 0 once the rounds run out.
	 */
	private byte[] itemTimers;
	/**
	 * Item under the shop cursor. It moves within 0..shopItemNames.length - 1.
	 */
	private byte shopIndex;
	/**
	 * Screen y of shop row 0. The rows are shopRowHeight (20 px) apart.
	 */
	private byte shopY;
	private byte shopRowHeight;
	/**
	 * Name shown on the purchase confirmation screen, set when a shop item is chosen.
	 */
	private static String selectedItemName = null;
	/**
	 * Price of the item being bought, set by the shop's choose switch. The confirmation screen
	 * subtracts it from score.
	 */
	private byte shopPrice;
	private static String[] shopItemNames = { "无双方天戟", "黄龙偃月刀", "真黄龙剑" };
	/**
	 * Nine escaped descriptions indexed by shopIndex. drawShop wraps the selected one at 200
	 * pixels inside the header frame.
	 */
	private static String[] shopItemDescriptions = {
			"1\u5c40\u5f97\u5206\u4e3a10\u500d.\u4ef7\u683c10\u5206",
			"50%1\u5c40\u5f97\u5206\u4e3a50\u500d.\u4ef7\u683c15\u5206",
			"30%1\u5c40\u5f97\u5206\u4e3a100\u500d.\u4ef7\u683c20\u5206",
			"10\u5c40\u5f97\u5206\u4e3a3\u500d,\u548c\u5927\u7834\u5929\u621f\u65e0\u53e0\u52a0\u6548\u679c.\u4ef7\u683c25\u5206",
			"20\u5c40\u5f97\u5206\u4e3a2\u500d,\u548c\u9ec4\u9f99\u94a9\u9570\u5200\u65e0\u53e0\u52a0\u6548\u679c.\u4ef7\u683c30\u5206",
			"\u9ec4\u9f99\u94a9\u9570\u5200\u6216\u5927\u7834\u5929\u621f\u7684\u6548\u679c\u7ffb\u500d\u3002\u4ef7\u683c35\u5206",
			"\u6f02\u4eae\u8c82\u8749\u4e3b\u9898\u3002\u4ef7\u683c20\u5206",
			"\u7f8e\u4e3d\u5c0f\u4e54\u4e3b\u9898\u3002\u4ef7\u683c20\u5206",
			"\u5b8c\u7f8e\u7504\u59ec\u4e3b\u9898\u3002\u4ef7\u683c20\u5206" };
	/**
	 * Choice in the in-game menu, 0..3, wrapping at both ends.
	 */
	private int menuIndex;
	/**
	 * Set to 4, 5 or 6 when item 0, 1 or 2 is used from the item panel.
	 */
	private byte pendingEffect;
	private int itemIndex;
	private static String[] itemNames = { "无双方天戟", "黄龙偃月刀", "真黄龙剑" };
	/**
	 * Item used in this round, or -1 for none. Each use overwrites it, so the last item used
	 * counts. settleScore applies it to seat 0's change, and resetGame clears it.
	 */
	private byte itemType;
	/**
	 * Escaped help text for each item, wrapped at 224 pixels under the item panel.
	 */
	private static String[] itemHelpTexts = {
			"\u65e0\u53cc\u65b9\u5929\u621f\uff1a1\u5c40\u5f97\u5206\u4e3a10\u500d.\u63d0\u793a: \u91cd\u590d\u4f7f\u7528,\u5f53\u524d\u5361\u7247\u6548\u679c\u4f1a\u8986\u76d6\u524d\u5f20\u5361\u7247\u6548\u679c.",
			"\u9ec4\u9f99\u5043\u6708\u5200\uff1a50%1\u5c40\u5f97\u5206\u4e3a50\u500d.  \u63d0\u793a:\u91cd\u590d\u4f7f\u7528,\u5f53\u524d\u5361\u7247\u6548\u679c\u4f1a\u8986\u76d6\u524d\u5f20\u5361\u7247\u6548\u679c.",
			"\u771f\u9ec4\u9f99\u5251\uff1a30%1\u5c40\u5f97\u5206\u4e3a100\u500d. \u63d0\u793a:\u91cd\u590d\u4f7f\u7528,\u5f53\u524d\u5361\u7247\u6548\u679c\u4f1a\u8986\u76d6\u524d\u5f20\u5361\u7247\u6548\u679c." };
	private Random random;
	/**
	 * Segment count of the last sent message, multiplied by 1024 (shifted left by 10) when the
	 * count is positive.
	 */
	private int smsSegments;
	private MessageConnection messageConnection;
	private boolean smsPending;
	private int dialogOffsetA;
	private int dialogOffsetB;
	private static int colorAlpha = 117;
	/**
	 * ARGB value with alpha 117 and zero colour bits (0x75000000), passed to Renderer.drawFrame
	 * for the dimmed panels.
	 */
	private static int backgroundColor = colorAlpha << 24;
	private int fontHeight;
	/**
	 * Set by splitLines to the number of lines it produced plus 3. drawTextBox grows its frame
	 * when the value exceeds 5, and keyPressed bounds scrolling in state 65 with it. drawTextBox
	 * reads it before calling splitLines, so its frame height follows the previous wrap.
	 */
	private static int lineCount;
	// 画布的大小
	public static int screenWidth = 240;
	public static int screenHeight = 320;
	/**
	 * Send counter for the SMS screen, built on the game_start store with (byte)(4 / 2) = 2. The
	 * constructor loads its sentCount from the first byte of the store's record 1.
	 */
	private ScoreRange scoreRange;
	private int scoreStepA;
	private int scoreStepB;
	/**
	 * Vertical offset used by drawLines and the state 65 list. Every splitLines call resets it to
	 * 0.
	 */
	private static int scrollY;
	private String serviceNumber;
	private String serviceCode;
	/**
	 * Number of logo images, read as logo0.png, logo1.png and so on from the packed resources.
	 * drawLogo handles 1 to 3 logos.
	 */
	private int logoCount;
	private static DataInputStream resourceStream = null;
	/**
	 * Resource table read from /resource0.pak. The three arrays share one index: entry i has a
	 * name, an absolute offset (header base plus stored offset) and a size.
	 */
	private static String[] resourceNames;
	private static long[] resourceOffsets;
	private static int[] resourceSizes;
	private String publisherInfo;
	/**
	 * Player control used by setVolume. It is not assigned in this class and must be non-null
	 * before any volume change.
	 */
	public static VolumeControl volumeControl;
	/**
	 * Music volume in steps of 10 from 0 to 60, where 0 means the music is paused. The field is
	 * static, so the constructor starts the title music only when a previous value of 60 is still
	 * set.
	 */
	public static int volume = 0;
	private Image numberImage;
	private Image plusImage;
	private String saveStoreName;
	private boolean smsSending;
	private Image exitImage;
	private String gameUrl;
	/**
	 * Frames drawn so far. animTick % 9 / 3 runs 0,0,0,1,1,1,2,2,2, which picks one of three
	 * frames of the sword and cursor strips and holds each frame for three ticks.
	 */
	private int animTick;
	private boolean keyConsumed;
	/**
	 * State to go back to from the shared screens. The volume (10), help (104) and shop (103)
	 * screens all return to it.
	 */
	private int returnState;
	private String[] wrappedLines;
	/**
	 * Y of the first line of scrolling text in states 104, 107 and 111. The up and down keys move
	 * it 16 px at a time.
	 */
	private int textOffset;
	private int lineHeight;
	/**
	 * Progress of the bar wipe drawn by drawWipe, 0..14. wipeIndex is the wipe's inner bar
	 * counter.
	 */
	private int wipeStep;
	private int wipeIndex;
	/**
	 * Phase of the intro in state 111: 0 runs the opening wipe, 1 scrolls the text, and 2 runs the
	 * closing wipe and then opens the mode screen.
	 */
	private int introPhase;
	/**
	 * Frames each logo stays on screen. With a single logo, the logo screen ends after 41 frames.
	 */
	private int logoFrames;
	private int logoTick;
	private Image logoImages[];
	private Image musicOnImage;
	private Image musicOffImage;
	private Image softKeyLeftImage;
	private Image softKeyRightImage;
	/**
	 * Set by the return-to-title confirmation. While it is true, setScene runs the return sequence
	 * whatever scene it is asked for.
	 */
	private boolean returnToMenu;
	private Image scoreFrameImage;
	private int keyCode;
	private int score;
	/**
	 * Set to 0 when the result screen is entered. paint adds the round's score change once and
	 * then sets it to 1, because paint runs on every frame.
	 */
	private int scoreSettled;
	/**
	 * Frame timing for run: the start time of the frame, the time it took, and the 70 ms target
	 * frame length.
	 */
	private long frameStartTime;
	private long frameDuration;
	private long frameInterval;
	private int running;
	private static Thread gameThread = null;
	private int state;
	public int subState;
	private static Font smallFont;
	/**
	 * The chained assignment gives bodyFont and smallFont the same small system font object.
	 */
	private static Font bodyFont = smallFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Size and y of the loading bar: 145 x 7 px at y 150.
	 */
	private int progressWidth;
	private int progressHeight;
	private int progressY;
	/**
	 * Step of a multi-frame load in setScene, 1..21, reset to 0 at the end. paint shows the bar
	 * for steps 2..20 at loadProgress * 5 percent.
	 */
	private int loadProgress;
	/**
	 * State restored when the pause screen (98) is left.
	 */
	private int pausedState;

	private boolean sendSms(String number, String body) {
		smsPending = true;
		messageConnection = null;
		boolean success = true;
		try {
			String address = "sms://".concat(number);
			messageConnection = (MessageConnection) Connector.open(address);

			TextMessage message = (TextMessage) messageConnection.newMessage("text");
			message.setAddress(address);
			message.setPayloadText(body);

			messageConnection.send(message);

			// The segment count is requested after the send; here it is only stored, scaled by
			// 1024 when positive.
			smsSegments = messageConnection.numberOfSegments(message);
			if (smsSegments > 0) {
				smsSegments = smsSegments << 10;
			}
			messageConnection.toString();
		} catch (Throwable e) {
			success = false;
		}

		// The connection is closed on both success and failure. An error while closing turns the
		// result into false.
		if (messageConnection != null) {
			try {
				messageConnection.close();
				return success;
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	private static boolean intsEqual(int first, int second) {
		if (first == second) {
			return true;
		}
		return false;
	}

	/**
	 * Loads logoCount images from the packed resources into logoImages. A name missing from the
	 * table makes readResource return null; the exception that follows is caught and that slot
	 * stays null. System.gc runs after each image to release its buffer.
	 */
	private void loadLogoImages() {
		logoImages = new Image[logoCount];
		for (int i = 0; i < logoCount; i++) {
			try {
				String filename = new StringBuffer().append("logo").append(i).append(".png").toString();
				byte[] buffer = readResource(filename);
				logoImages[i] = Image.createImage(buffer, 0, buffer.length);
				System.gc();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}

	// packed resources are stored one per numbered file, each byte shifted by 8
	private static byte[] readResource(String name) throws IOException {
		// Linear search by exact name. The position of the entry, not its name, selects the file
		// to open.
		for (int i = 0; i < resourceNames.length; i++) {
			if (name.equals(resourceNames[i])) {
				// For example, the third table entry is read from the file /2.
				resourceStream = new DataInputStream(name.getClass()
						.getResourceAsStream(
								(new StringBuffer()).append("/").append(i).toString()));
				// The entry is read in full at the size from the table; readFully throws if the
				// file is shorter than that.
				byte[] data = new byte[resourceSizes[i]];
				resourceStream.readFully(data);
				resourceStream.close();
				resourceStream = null;
				for (int j = 0; j < data.length; j++) {
					// Byte subtraction wraps around, so a stored 0x03 becomes 0xFB (-5).
					data[j] -= 8;
				}
				return data;
			}
		}

		// Returns null when the name is not in the table.
		return null;
	}

	/**
	 * Maps the top step, 60, to the full level of 100 and passes 0..50 through unchanged.
	 */
	public static void setVolume(int volume) {
		if (volume == 60) {
			volumeControl.setLevel(100);
			return;
		}
		volumeControl.setLevel(volume);
	}

	/**
	 * Sets the defaults, then reads the resource table, the save data, the logos, the SMS counter,
	 * the unlock level, the high scores and the rankings. It then creates the three seats and
	 * starts the title music when volume is 60. The resource table must be read before
	 * loadLogoImages, because that method looks names up in it.
	 */
	public DizhuGame() {
		returnSubState = 0;
		winnerSeat = -1;
		payFlag = 0;
		bidSeat = -1;
		lastHand = new Hand(0, 0, 0);
		bidValue = 0;
		multiplier = 1;
		itemImages = null;
		backgroundImage = null;
		rankingScores = new int[10];
		itemCounts = new int[10];
		rankingNames = new String[10];
		shopCursor = 0;
		itemTimers = new byte[6];
		shopIndex = 0;
		shopY = 80;
		shopRowHeight = 20;
		shopPrice = 0;
		menuIndex = 0;
		pendingEffect = 0;
		itemIndex = 0;
		itemType = -1;
		random = new Random();
		messageConnection = null;
		smsPending = false;
		fontHeight = smallFont.getHeight();
		scoreStepA = 4;
		scoreStepB = 2;
		serviceNumber = "12345";
		serviceCode = "hdfjsdhfjdsgfjh";
		logoCount = 1;
		publisherInfo = "发行商：示例游戏工作室\n客服电话：4000000000\n客服邮箱：service@publisher.example";
		numberImage = null;
		plusImage = null;
		saveStoreName = "11";
		smsSending = false;
		gameUrl = "http://games.example/portal";
		keyConsumed = false;
		textOffset = 26;
		lineHeight = bodyFont.getHeight() + 1;
		wipeStep = 0;
		logoFrames = 40;
		logoTick = 0;
		softKeyLeftImage = null;
		softKeyRightImage = null;
		returnToMenu = false;
		scoreFrameImage = null;
		score = 0;
		frameInterval = 70L;
		running = 0;
		state = 0;
		subState = 2;
		progressWidth = 145;
		progressHeight = 7;
		progressY = 150;
		loadProgress = 0;
		pausedState = 0;

		// Header of /resource0.pak: a short base offset and a short entry count, followed for each
		// entry by a UTF name, a long offset and an int size. A read failure is only printed.
		try {
			resourceStream = new DataInputStream(getClass()
					.getResourceAsStream("/resource0.pak"));
			short baseOffset = resourceStream.readShort();
			short resourceCount = resourceStream.readShort();
			resourceNames = new String[resourceCount];
			resourceOffsets = new long[resourceCount];
			resourceSizes = new int[resourceCount];

			for (int i = 0; i < resourceCount; i++) {
				resourceNames[i] = resourceStream.readUTF();
				// Stored offsets are relative to the base offset from the header.
				resourceOffsets[i] = resourceStream.readLong() + baseOffset;
				resourceSizes[i] = resourceStream.readInt();
			}

			resourceStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		loadSaveData();

		// Loads the soft-key labels, the score frame, its digit strip and its sign image. If one
		// file is missing, the images after it in this group stay unloaded.
		try {
			softKeyLeftImage = Image.createImage("/ok.png");
			softKeyRightImage = Image.createImage("/back.png");
			scoreFrameImage = Image.createImage("/1.png");
			numberImage = Image.createImage("/0.png");
			plusImage = Image.createImage("/2.png");
		} catch (Exception e) {
		}

		loadLogoImages();

		// sentCount comes from the first byte of record 1 in the store named by the range. It is 0
		// when that store does not exist.
		scoreRange = new ScoreRange("game_start",
				(byte) (scoreStepA / scoreStepB));
		ScoreRange range = scoreRange;
		try {
			RecordStore rs = RecordStore.openRecordStore(range.storeName, false);
			range.sentCount = rs.getRecord(1)[0];
			rs.closeRecordStore();
		} catch (RecordStoreException e) {
			range.sentCount = 0;
		}

		// Seat 0 is the player and seats 1 and 2 are the computer seats. Each seat gets this
		// canvas and its own index.
		seats = new StackRenderer[3];

		for (int i = 0; i < 3; i++) {
			seats[i] = new StackRenderer(this, i);
		}

		instance = this;
		setFullScreenMode(true);

		// Unlock level from the first byte of record 1 in levelddz. It is 0 when that store does
		// not exist.
		try {
			RecordStore rs = RecordStore.openRecordStore("levelddz", false);
			level = rs.getRecord(1)[0];
			rs.closeRecordStore();
		} catch (RecordStoreException e) {
			level = 0;
		}

		loadHighScores();

		// Must be created before loadRanking, which fills this object.
		rankingData = new ScoreStore();

		loadRanking();

		// running must be non-zero before startThread, or run exits at once. State 0 starts the
		// startup load.
		running = 1;
		state = 0;
		music = new MidiPlayer("/1.mid");
		if (volume == 60) {
			music.play();
		}
	}

	/**
	 * Reads the saved score from the only record of the save store. Any other layout (no store, a
	 * record count other than 1, a record too short) deletes the store and rewrites it through
	 * saveData with a score of 0.
	 */
	private void loadSaveData() {
		RecordStore rs = null;

		try {
			rs = RecordStore.openRecordStore(saveStoreName, false);
			if (rs == null)
				throw new Exception();
			if (rs.getNumRecords() != 1) {
				throw new Exception();
			}
			byte[] data = rs.getRecord(1);
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			score = new DataInputStream(bais).readInt();

			rs.closeRecordStore();
		} catch (Exception e) {

			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (Exception e1) {
			}

			try {
				RecordStore.deleteRecordStore(saveStoreName);
			} catch (Exception e2) {
			}

			score = 0;
			saveData();
		}

	}

	/**
	 * Writes serializeState into record 1, adding a record when the store does not hold exactly
	 * one. Errors are swallowed after the store is closed.
	 */
	private void saveData() {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(saveStoreName, true);

			if (rs.getNumRecords() != 1) {
				byte[] newData = serializeState();
				rs.addRecord(newData, 0, newData.length);
			} else {
				byte[] newData = serializeState();
				rs.setRecord(1, newData, 0, newData.length);
			}

			rs.closeRecordStore();
		} catch (Exception e) {
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (Exception e1) {
			}
		}
	}

	/**
	 * Produces four bytes: the score as a big-endian int, the layout loadSaveData reads back.
	 */
	private byte[] serializeState() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeInt(score);
		return baos.toByteArray();
	}

	/**
	 * Reads record i + 1 of the dizhu3 store into slot i of rankingData: a score int, a UTF name
	 * and an extras int. Then it copies the first ten slots into rankingScores, rankingNames and
	 * itemCounts. Any read error stops the loop silently, and the copies are still made from
	 * whatever was filled.
	 */
	private void loadRanking() {
		ScoreStore ranking = this.rankingData;
		try {
			ranking.recordStore = RecordStore.openRecordStore("dizhu3", true);
			int numRecords = ranking.recordStore.getNumRecords();
			for (int i = 0; i < numRecords; i++) {
				byte[] record = ranking.recordStore.getRecord(i + 1);
				ByteArrayInputStream bais = new ByteArrayInputStream(record);
				DataInputStream dis = new DataInputStream(bais);
				ranking.scores[i] = dis.readInt();
				ranking.names[i] = dis.readUTF();
				ranking.extras[i] = dis.readInt();
				bais.close();
				dis.close();
			}
			ranking.recordStore.closeRecordStore();
			ranking.recordStore = null;
			System.gc();
		} catch (Exception e) {
		}
		// The copy runs even after a failed read, so the local arrays always mirror rankingData's
		// first ten entries.
		int count = rankingScores.length;
		for (int i = 0; i < count; i++) {
			rankingScores[i] = rankingData.scores[i];
			rankingNames[i] = rankingData.names[i];
			itemCounts[i] = rankingData.extras[i];
		}
	}

	/**
	 * Copies itemCounts into the extras first, so the item stocks and the background number
	 * persist with the ranking.
	 */
	private void saveRanking() {
		for (int i = 0; i < rankingData.scores.length; i++) {
			rankingData.extras[i] = itemCounts[i];
		}
		ScoreStore ranking = this.rankingData;
		try {
			// The ranking store is cleared and rewritten with one record per entry: score, name
			// and extras value, as loadRanking reads them.
			ScoreStore.clearStore();
			ranking.recordStore = RecordStore.openRecordStore("dizhu3", true);
			for (int i = 0; i < ranking.scores.length; i++) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				dos.writeInt(ranking.scores[i]);
				dos.writeUTF(ranking.names[i]);
				dos.writeInt(ranking.extras[i]);
				byte[] data = baos.toByteArray();
				ranking.recordStore.addRecord(data, 0, data.length);
				baos.close();
				dos.close();
			}
			ranking.recordStore.closeRecordStore();
			ranking.recordStore = null;
			System.gc();
		} catch (Exception e) {
		}
	}

	/**
	 * Reads the ddza store. An empty store gets one record of four zero bytes and the arrays keep
	 * their zeros. Otherwise record saveNumber supplies five ownScores ints and then fifteen
	 * rankGrid ints, one row at a time. Errors only close the store.
	 */
	private void loadHighScores() {
		byte[] data = new byte[4];
		for (int i = 0; i < 4; i++) {
			data[i] = 0;
		}
		try {
			store = RecordStore.openRecordStore("ddza", true);
			saveNumber = store.getNextRecordID();
			if (saveNumber > 0) {
				saveNumber--;
			}

			if (store.getNumRecords() == 0) {
				saveNumber = store.addRecord(data, 0, data.length);
			} else {
				data = store.getRecord(saveNumber);
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bais);
				for (int i = 0; i < 5; i++) {
					ownScores[i] = dis.readInt();
				}

				for (int row = 0; row < 3; row++) {
					for (int col = 0; col < 5; col++) {
						rankGrid[row][col] = dis.readInt();
					}
				}
				dis.close();
				bais.close();
			}

			store.closeRecordStore();
		} catch (Exception ioex) {
			try {
				store.closeRecordStore();
			} catch (Exception error) {
			}
		}
	}

	/**
	 * Game loop. States 151, 152, 154 and 65 are handled here on the loop thread before update.
	 * Then, while the canvas is shown, update, repaint and serviceRepaints run once per frame and
	 * animTick counts the frame.
	 */
	public final void run() {
		while (running != 0) {
			// Exit page: key 16 quits, and key 15 opens gameUrl with platformRequest and then
			// quits. In both cases the music is released first.
			if (state == 152) {
				if (keyState[16] >= 1) {
					music.release();
					SK_MIDlet.instance.destroyApp(true);
					SK_MIDlet.instance.notifyDestroyed();
					running = 0;
				}
				if (keyState[15] >= 1) {
					music.release();
					try {
						SK_MIDlet.instance.platformRequest(gameUrl);
					} catch (Exception e) {
					}
					SK_MIDlet.instance.destroyApp(true);
					SK_MIDlet.instance.notifyDestroyed();
					running = 0;
				}
			}
			// Exit confirmation: key 16 goes back to the title and frees exitImage, and key 15
			// goes on to the exit page.
			if (state == 151) {
				if (keyState[16] >= 1) {
					exitImage = null;
					state = 2;
					keyConsumed = false;
					clearKeys();
				}
				if (keyState[15] >= 1) {
					state = 152;
					scrollY = 0;
				}
				clearKeys();
			}
			// Channel prompt from the title: key 16 returns to the title, and key 15 opens gameUrl
			// and quits.
			if (state == 154) {
				if (keyState[16] >= 1) {
					state = 2;
				}
				if (keyState[15] >= 1) {
					try {
						SK_MIDlet.instance.platformRequest(gameUrl);
					} catch (Exception e) {
					}
					music.release();
					SK_MIDlet.instance.destroyApp(true);
					SK_MIDlet.instance.notifyDestroyed();
					running = 0;
				}
			}
			switch (state) {
			// SMS screen: on key 15 it sends once for each remaining count from sentCount up to
			// maxCount. A success moves to state 66 and continues only while range.advance()
			// returns true. A failure moves to state 67.
			case 65:
				if (!smsSending) {
					ScoreRange range = this.scoreRange;
					if (keyState[15] >= 1) {
						smsSending = true;
						for (int sent = range.sentCount; sent < range.maxCount; sent++) {
							if (sendSms(serviceNumber, serviceCode)) {
								smsSending = false;
								if (!range.advance()) {
									break;
								}
								state = 66;
							} else {
								smsSending = false;
								state = 67;
							}
						}
					}
				}
				clearKeys();
				break;
			default:
				break;
			}
			// The sleep fills the rest of the 70 ms frame, so a frame that took 25 ms sleeps 45
			// ms. A frame of 70 ms or more, or a negative time after a clock change, skips the
			// sleep.
			frameStartTime = System.currentTimeMillis();
			if (isShown()) {
				update();
				repaint();
				serviceRepaints();
				animTick++;
			}
			try {
				frameDuration = System.currentTimeMillis() - frameStartTime;
				if (frameDuration >= 0L && frameDuration < frameInterval) {
					Thread.sleep(frameInterval - frameDuration);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Splits text into lines no wider than maxWidth and also breaks at each separator. For each
	 * line it extends the end one character at a time. If the next character is a separator, the
	 * line ends before it and the separator is skipped. If adding one more character would exceed
	 * maxWidth, the line ends there. A separator at the start of a line gives an empty line, and
	 * whatever remains becomes the last line. Resets scrollY as a side effect.
	 */
	private static String[] splitLines(String text, int maxWidth, Font font,
			char separator) {
		lineCount = 0;
		scrollY = 0;
		Vector result = new Vector();
		int start = 0;
		int totalLen = text.length();
		while (start < totalLen) {
			lineCount++;
			// For example, "a\n\nb" gives the lines "a", "" and "b".
			if (text.charAt(start) == separator) {
				result.addElement("");
				start++;
				continue;
			}
			boolean breakFlag = false;
			for (int end = 1; start + end < totalLen; end++) {
				if (text.charAt(start + end) == separator) {
					result.addElement(text.substring(start, start + end));
					start += end + 1;
					breakFlag = true;
					break;
				}
				// The first test measures two characters, so every line keeps at least one
				// character even when that character alone is wider than maxWidth.
				if (font.charsWidth(text.toCharArray(), start, end + 1) > maxWidth) {
					result.addElement(text.substring(start, start + end));
					start += end;
					breakFlag = true;
					break;
				}
			}
			// No break was found, so the rest of the text fits and becomes the last line. A
			// separator at the very end of the text therefore adds no trailing empty line.
			if (!breakFlag) {
				result.addElement(text.substring(start));
				break;
			}
		}
		// lineCount is the number of lines returned plus 3, for example 6 for "a\n\nb".
		lineCount += 3;
		int size = result.size();
		String[] lines = new String[size];
		for (int i = 0; i < size; i++) {
			lines[i] = ((String) result.elementAt(i));
		}
		return lines;
	}

	/**
	 * Per-frame input and logic, switching on state and, for state 3, on subState. Most handlers
	 * clear the keys they act on. Cases that leave the switch with break instead of return also
	 * reach the clearKeys call at the end.
	 */
	private synchronized void update() {
		switch (state) {
		// Not-enough-points screen: key 16 returns to the shop.
		case -77:
			if (keyState[16] >= 1) {
				state = 103;
				keyConsumed = false;
				break;
			}
			return;
		// Startup load: one setScene(0) step per frame until step 21 opens the title.
		case 0:
			setScene(0);
			return;
		case 2:
			// Left and right move through the title items, wrapping inside menuImages, so left
			// from 0 gives the last item.
			if (keyState[2] >= 1) {
				selection--;
				clearKeys();
			} else if (keyState[3] >= 1) {
				selection++;
				clearKeys();
			}
			selection = selection < 0 ? menuImages.length - 1 : selection;
			selection = selection > menuImages.length - 1 ? 0 : selection;
			if (keyState[4] >= 1 || keyState[15] >= 1) {
				keyConsumed = false;
				// Item 0 starts the intro text, 1 the channel prompt, 2 the volume screen, 3 help,
				// 4 the info text and 5 the exit confirmation.
				switch (selection) {
				case 0:
					// The title music is replaced by /2.mid before the intro text starts scrolling
					// from y 300, below the visible rows.
					if (music != null) {
						music.release();
						music = null;
					}
					music = new MidiPlayer("/2.mid");
					music.play();
					wrappedLines = splitLines(introText, 235, bodyFont, '\n');
					textOffset = 300;
					state = 111;
					setScene(1);
					break;
				case 1:
					state = 154;
					break;
				case 2:
					if (cursorImage == null) {
						cursorImage = loadImage("/cursor.png");
					}
					if (backgroundImage == null) {
						// The background number stored in extras slot 6 picks /b<n>.png; 0 falls
						// back to /b3.png.
						if (rankingData.extras[6] != 0) {
							backgroundImage = loadImage("/b" + rankingData.extras[6] + ".png");
						} else {
							backgroundImage = loadImage("/b3.png");
						}
					}
					returnState = 2;
					state = 10;
					break;
				case 3:
					if (backgroundImage == null) {
						if (rankingData.extras[6] != 0) {
							backgroundImage = loadImage("/b" + rankingData.extras[6] + ".png");
						} else {
							backgroundImage = loadImage("/b3.png");
						}
					}
					wrappedLines = splitLines(
							"\u5de6\u8f6f\u952e\uff1a\u6e38\u620f\u83dc\u5355\uff1b\u53f3\u8f6f\u952e\uff1a\u6e38\u620f\u6682\u505c\uff0c\u6e38\u620f\u4e2d\u73a9\u5bb6\u51fa\u724c\u65f6\u4e3a\u4e0d\u51fa\u529f\u80fd\u3002\n[\u6e38\u620f\u73a9\u6cd5]\n\u8be5\u6e38\u620f\u7531\u4e09\u4eba\u73a9\u4e00\u526f\u724c,\u5730\u4e3b\u4e3a\u4e00\u65b9,\u5176\u4f59\u4e24\u5bb6\u4e3a\u53e6\u4e00\u65b9,\u53cc\u65b9\u5bf9\u6218,\u5148\u51fa\u5b8c\u624b\u4e2d\u724c\u7684\u4e00\u65b9\u80dc.\u6bcf\u8f6e\u90fd\u7531\u73a9\u5bb6\u5148\u53eb\u5206,\u6bcf\u4eba\u53ea\u80fd\u53eb\u4e00\u6b21,\u53eb\u724c\u65f6\u53ef\u4ee5\u53eb1\u5206,2\u52063\u5206\u4e0d\u53eb.\u5f53\u73a9\u5bb6\u5728\u5267\u60c5\u6a21\u5f0f\u4e2d\u5206\u6570\u8fbe\u523020\u5f00\u542f\u4e0b\u4e00\u4e2a\u4eba\u7269\uff0c\u8fbe\u523040\u5219\u7ee7\u7eed\u5f00\u542f\u65b0\u7684\u4eba\u7269\u540e\u9762\u7684\u4f9d\u6b64\u7c7b\u63a8.\n[\u6309\u952e\u63a7\u5236]\n\u65b9\u5411\u952e\u5de6/\u53f3\u6216\u80054/6\u952e\uff1a\u9009\u62e9\u8981\u51fa\u7684\u724c\n\u65b9\u5411\u952e\u4e0a/2\u952e\uff1a\u62bd\u51fa\u9009\u5b9a\u7684\u724c\n\u65b9\u5411\u952e\u4e0b/8\u952e\uff1a\u653e\u56de\u9009\u5b9a\u7684\u724c\n\u4e2d\u95f4\u952e\uff08\u6570\u5b57\u952e5\uff09\uff1a\u51fa\u724c",
							235, bodyFont, '\n');
					textOffset = 26;
					returnState = 2;
					state = 104;
					break;
				case 4:
					if (backgroundImage == null) {
						if (rankingData.extras[6] != 0) {
							backgroundImage = loadImage("/b" + rankingData.extras[6] + ".png");
						} else {
							backgroundImage = loadImage("/b3.png");
						}
					}
					wrappedLines = splitLines(publisherInfo, 235, bodyFont, '\n');
					textOffset = 10;
					state = 107;
					break;
				case 5:
					scrollY = 0;
					state = 151;
					break;
				default:
					break;
				}
				clearKeys();
			}
			return;
		case 3:
			// Key 15 opens the in-game menu except in the item panel, the deal and the deal line.
			// The current subState is saved so that the menu can resume it.
			if (subState != 17 && subState != 2 && subState != 9 && keyState[15] == 1) {
				returnSubState = subState;
				menuImages = new Image[4];
				menuImages[0] = loadImage("/tx8.png");
				menuImages[1] = loadImage("/tx3.png");
				menuImages[2] = loadImage("/tx2.png");
				menuImages[3] = loadImage("/tx10.png");
				cursorImage = loadImage("/cursor.png");
				if (menuBackImage == null) {
					menuBackImage = loadImage("/menuback.png");
				}
				state = 7;
				menuIndex = 0;
				shopCursor = 0;
				keyConsumed = false;
				clearKeys();
			}
			switch (subState) {
			case 0:
				// Turn step for seats 1 and 2; for seat 0 it only passes control to subState 1. It
				// acts once holdCounter passes holdThreshold.
				holdCounter++;
				if (holdCounter > holdThreshold) {
					if (subState != 11) {
						if (currentSeat != 0) {
							// This seat played the last hand and nobody beat it, so it leads with
							// the hand that CardRules.handOf picks from its cards.
							if (lastSeat == currentSeat) {
								Hand hand = CardRules.handOf(seats[currentSeat]);
								CardRules.applyHand(hand, seats[currentSeat]);
								// A hand of five or more cards doubles the round multiplier and
								// starts the flash.
								if (hand.count >= 5) {
									multiplier = multiplier << 1;
									flashing = true;
								}
								lastHand = hand;
								lastSeat = currentSeat;
								// An empty hand ends the round. The first seat to empty its hand
								// becomes the winner and is scored once.
								if ((seats[currentSeat].tileIds.size() == 0)
										&& (winnerSeat == -1)) {
									winnerSeat = currentSeat;
									settleScore();
									subState = 13;
								}
							} else {
								// Otherwise the seat looks for a play that beats lastHand. A null
								// result means it passes, and the cards it showed last are
								// cleared.
								ComboSolver result = CardRules.findCombo(
										lastHand, seats[currentSeat], lastSeat);
								if (result != null) {
									CardRules.applyHand(result.hand,
											seats[currentSeat]);
									if (result.hand.count >= 5) {
										multiplier = multiplier << 1;
										flashing = true;
									}
									lastHand = result.hand;
									lastSeat = currentSeat;
									if ((seats[currentSeat].tileIds.size() == 0)
											&& (winnerSeat == -1)) {
										winnerSeat = currentSeat;
										settleScore();
										subState = 13;
									}
								} else {
									seats[currentSeat].topSuits.removeAllElements();
									seats[currentSeat].topTiles.removeAllElements();
								}
							}
						}
						// The turn is not advanced here. subState 3 or 4 shows the result of seat
						// 1 or seat 2 and then passes the turn on, while seat 0 goes straight to
						// its input state, 1. Any seat number above 2 wraps to 0.
						if (subState != 13) {
							if (currentSeat > 2) {
								currentSeat = 0;
							}
							if (currentSeat == 1) {
								subState = 3;
							} else if (currentSeat == 2) {
								subState = 4;
							} else if (currentSeat == 0) {
								subState = 1;
							}
						}
					}
				}
				break;
			case 1:
				// Player's turn. Up (slot 0) marks the card under the cursor, down (1) unmarks it,
				// left and right (2 and 3) move the cursor, centre (4) plays the marked cards, and
				// key 16 passes.
				if (keyState[0] == 1 || keyState[0] == 3) {
					// seats[0].cursor is 1-based: 1 is the first card and tileIds.size() the last,
					// so cursor - 1 is the card index. 0 and size()+1 wrap around below.
					if (seats[0].cursor > seats[0].tileIds.size()) {
						return;
					}
					// A card is marked only once; marking it again changes nothing.
					boolean alreadySelected = false;
					for (int i = 0; i < seats[0].marked.size(); i++) {
						if (CardRules.valueAt(seats[0].marked, i) == seats[0].cursor - 1) {
							alreadySelected = true;
							break;
						}
					}
					if (!alreadySelected) {
						// keep the selection sorted by card index
						int i = 0;
						// For example, with marked = [1, 4] and the cursor on card index 2, the
						// loop stops at position 1 and gives [1, 2, 4].
						while ((i < seats[0].marked.size())
								&& (seats[0].cursor - 1 >= CardRules.valueAt(seats[0].marked, i)))
							i++;
						seats[0].marked.insertElementAt(new Integer(seats[0].cursor - 1), i);
					}
					clearKeys();
				} else if ((keyState[1] == 1) || (keyState[1] == 3)) {
					for (int i = 0; i < seats[0].marked.size(); i++) {
						if (seats[0].cursor - 1 == CardRules.valueAt(
								seats[0].marked, i)) {
							seats[0].marked.removeElementAt(i);
							break;
						}
					}
					clearKeys();
				} else if ((keyState[2] == 1) || (keyState[2] == 3)) {
					if (seats[0].tileIds.size() > 0) {
						seats[0].cursor -= 1;
						clearKeys();
					}
				} else if (((keyState[3] == 1) || (keyState[3] == 3))
						&& seats[0].tileIds.size() > 0) {
					seats[0].cursor += 1;
					clearKeys();
				}
				// The cursor wraps: below 1 it goes to the last card, and above the hand size it
				// goes back to 1.
				if (lastSeat == 0) {
					seats[0].cursor = (seats[0].cursor < 1) ? seats[0].tileIds
							.size() : seats[0].cursor;
					seats[0].cursor = (seats[0].cursor > seats[0].tileIds.size()) ? 1
							: seats[0].cursor;
				} else {
					seats[0].cursor = (seats[0].cursor < 1) ? seats[0].tileIds
							.size() : seats[0].cursor;
					seats[0].cursor = (seats[0].cursor > seats[0].tileIds.size()) ? 1
							: seats[0].cursor;
				}
				if (keyState[4] == 1) {
					// The chosen cards are collected from the highest marked index down, since
					// marked is kept in ascending order.
					Vector chosen = new Vector();
					for (int i = seats[0].marked.size() - 1; i >= 0; i--) {
						int cardIndex = CardRules.valueAt(seats[0].marked, i);
						chosen.addElement(seats[0].tileIds.elementAt(cardIndex));
					}

					if (chosen.size() > 0) {
						// handFromTiles returns null for cards that form no valid hand. In that
						// case nothing is played, but the marks are still cleared below.
						Hand result = CardRules.handFromTiles(chosen);
						if (result != null) {
							if (lastHand == null) {
								lastHand = new Hand(0, 0, 0);
							}
							// When the player leads, the comparison is against the empty Hand(0,
							// 0, 0), so the play only has to beat an empty hand.
							if (lastSeat == 0) {
								lastHand = new Hand(0, 0, 0);
							}
							if (CardRules.beats(lastHand, result)
									|| lastHand == null) {
								if (result.count >= 5) {
									multiplier = multiplier << 1;
									flashing = true;
								}
								seats[0].topTiles.removeAllElements();
								seats[0].topSuits.removeAllElements();

								// marked is ascending and each removal shifts the later cards left
								// by one, so the i-th index is reduced by i. For example, marked =
								// [2, 5, 6] removes index 2, then 5 - 1 = 4, then 6 - 2 = 4, which
								// are the original cards 2, 5 and 6.
								for (int i = 0; i < seats[0].marked.size(); i++) {
									int index = CardRules.valueAt(seats[0].marked, i) - i;
									seats[0].topTiles.addElement(seats[0].tileIds
											.elementAt(index));
									seats[0].topSuits.addElement(seats[0].tileSuits
											.elementAt(index));
									seats[0].tileIds.removeElementAt(index);
									seats[0].tileSuits.removeElementAt(index);
									if ((seats[0].tileIds.size() == 0)
											&& (winnerSeat == -1)) {
										winnerSeat = 0;
										settleScore();
									}
									// After a play the turn goes to seat 1 through subState 0 with
									// a fresh hold count, and lastSeat = 0 makes the player's hand
									// the one to beat.
									subState = 0;
									holdCounter = 0;
									lastSeat = 0;
									currentSeat = 1;
								}
								lastHand = result;
							}
						}
						// The marks are cleared and the cursor moves to the last card after every
						// centre press, whether or not anything was played.
						seats[0].marked.removeAllElements();
						seats[0].cursor = seats[0].tileIds.size();
					}
					clearKeys();
				} else if (keyState[16] == 1) {
					// Passing is refused while the player leads (lastSeat == 0). Otherwise the
					// player's shown cards and marks are cleared, and subState 10 passes the turn
					// to seat 1.
					if (lastSeat != 0) {
						seats[0].topSuits.removeAllElements();
						seats[0].topTiles.removeAllElements();
						seats[0].marked.removeAllElements();
						seats[0].cursor = seats[0].tileIds.size();
						subState = 10;
					}
					clearKeys();
				}
				// A win found during the play switches to the prompt shown before the result
				// screen.
				if (winnerSeat != -1) {
					subState = 13;
				}
				break;
			case 2:
				// Deal animation: it runs until dealCounter / 2 reaches the hand size, so a hand
				// of 17 cards would finish at dealCounter 34. Bidding (subState 16) follows.
				dealCounter++;
				if (dealCounter / cardAppearThreshold < seats[0].tileIds.size()) {
					subState = 2;
				} else {
					subState = 16;
					dealCounter = 0;
				}
				break;
			case 3:
				// Shows seat 1's move: a pass stays for 9 frames (waitCounter > 8) and a play for
				// 6 frames (> 5). Then seat 2 takes its turn through subState 0.
				waitCounter++;
				if (seats[1].topSuits.size() == 0) {
					if (waitCounter > 8) {
						waitCounter = 0;
						holdCounter = 0;
						currentSeat = 2;
						subState = 0;
					}
				} else if (waitCounter > 5) {
					waitCounter = 0;
					holdCounter = 0;
					currentSeat = 2;
					subState = 0;
				}
				break;
			case 4:
				// The same for seat 2, after which the turn returns to the player.
				waitCounter++;
				if (seats[2].topSuits.size() == 0) {
					if (waitCounter > 8) {
						waitCounter = 0;
						holdCounter = 0;
						currentSeat = 0;
						subState = 0;
					}
				} else if (waitCounter > 5) {
					waitCounter = 0;
					holdCounter = 0;
					currentSeat = 0;
					subState = 0;
				}
				break;
			case 6:
				// Pauses for waitLimit + 1 frames, then returns to subState 0 without changing the
				// current seat.
				waitCounter++;
				if (waitCounter > waitLimit) {
					waitCounter = 0;
					subState = 0;
				}
				break;
			case 8:
				// The shuffle message (subState 8) and then the player's deal line (9) each last
				// phaseLimit + 1 frames; the deal (2) follows.
				phaseCounter++;
				if (phaseCounter > phaseLimit) {
					subState = 9;
					phaseCounter = 0;
				}
				break;
			case 9:
				phaseCounter++;
				if (phaseCounter > phaseLimit) {
					subState = 2;
					phaseCounter = 0;
				}
				break;
			case 10:
				// After the player passes, it waits waitLimit + 1 frames and then lets seat 1 act.
				waitCounter++;
				if (waitCounter > waitLimit) {
					waitCounter = 0;
					holdCounter = 0;
					currentSeat = 1;
					subState = 0;
				}
				break;
			case 11:
				// Result screen: any pressed key starts the next round, or opens the unlock screen
				// first when levelUpShown is set.
				for (int i = 0; i < keyState.length; i++) {
					if (keyState[i] != 0) {
						if (levelUpShown) {
							levelUpShown = false;
							state = 56;
						} else {
							resetGame();
						}
					}
				}
				clearKeys();
				break;
			case 12:
				// After the auction the landlord's bid line shows for phaseLimit + 1 frames. Then
				// the player enters input (subState 1), or a computer seat acts (subState 0).
				phaseCounter++;
				if (phaseCounter > phaseLimit) {
					if (currentSeat == 0) {
						subState = 1;
					} else {
						subState = 0;
					}
					phaseCounter = 0;
				}
				break;
			case 13:
				// The centre key opens the result screen. Each round also takes one round off each
				// active timed item in slots 3..5, since the loop bound is itemCounts.length - 4 =
				// 6. A slot already at 0 has its buy counter cleared so that it can be bought
				// again.
				if (keyState[4] == 1) {
					subState = 11;
					scoreSettled = 0;
					for (int i = 0; i < itemCounts.length - 4; i++) {
						if (i > 2) {
							if (itemCounts[i] > 0) {
								itemCounts[i]--;
							} else {
								itemTimers[i] = 0;
							}
						}
					}
				}
				clearKeys();
				break;
			case 16:
				// While bidCursor is 0..3 the panel shows bid buttons. The extra slot 4, right of
				// the pass slot, opens the item panel (subState 17) when the centre key is
				// pressed.
				if (bidCursor < 4) {
					if ((keyState[2] == 1) || (keyState[2] == 3)) {
						bidCursor--;
					}
					if ((keyState[3] == 1) || (keyState[3] == 3)) {
						bidCursor++;
					}
					// Right from 3 reaches 4, the item entry. Left from 0 wraps to 3, the pass
					// button.
					bidCursor = bidCursor > 4 ? 0 : bidCursor;
					bidCursor = bidCursor < 0 ? 3 : bidCursor;
					if (keyState[4] == 1) {
						this.keyConsumed = false;
						// bid = 3 - cursor: cursor 0, 1 and 2 give 3, 2 and 1, and cursor 3 gives
						// 0, which is stored as -1 for a pass.
						seats[0].bid = 3 - bidCursor;
						if (seats[0].bid == 0) {
							seats[0].bid = -1;
						}
						// A bid of 3 wins outright. Otherwise the highest of the three bids wins,
						// and ties go to the lower seat: seat 0 beats seat 1, and seat 1 beats
						// seat 2. For example, bids of 1, 2 and 2 make seat 1 the landlord with 2.
						if (seats[0].bid == 3) {
							bidValue = 3;
							currentSeat = 0;
						} else if (seats[0].bid != -1
								|| seats[1].bid != -1
								|| seats[2].bid != -1) {
							if (seats[1].bid > seats[0].bid) {
								if (seats[2].bid > seats[1].bid) {
									bidValue = seats[2].bid;
									currentSeat = 2;
								} else {
									bidValue = seats[1].bid;
									currentSeat = 1;
								}
							} else if (seats[2].bid > seats[0].bid) {
								bidValue = seats[2].bid;
								currentSeat = 2;
							} else {
								bidValue = seats[0].bid;
								currentSeat = 0;
							}
						}
						// All three seats passed, so seat 1 becomes landlord at 1 point.
						if (currentSeat == -1) {
							currentSeat = 1;
							bidValue = 1;
						}

						// The landlord's hand is sorted before the three extra cards are added.
						// lastSeat is set to the landlord so that this seat leads.
						CardRules.sortCards(seats[currentSeat]);
						lastSeat = currentSeat;
						bidSeat = currentSeat;
						// The landlord receives the three cards kept in setAsideCards after the
						// auction.
						for (int i = 0; i < 3; i++) {
							CardRules.addCard(seats[bidSeat], setAsideCards[i]);
						}
						subState = 12;
					}
				} else {
					// On the item entry, left and right move the cursor (wrapping from 4 to 0, and
					// from below 0 to 4), and up or down jumps back to the 3-point button. The
					// centre key loads the nine item icons and the cursor, then opens the item
					// panel (subState 17).
					if ((keyState[2] == 1) || (keyState[2] == 3)) {
						bidCursor--;
					}
					if ((keyState[3] == 1) || (keyState[3] == 3)) {
						bidCursor++;
					}
					if ((keyState[0] == 1) || (keyState[0] == 3)) {
						bidCursor = 0;
					}
					if ((keyState[1] == 1) || (keyState[1] == 3)) {
						bidCursor = 0;
					}

					bidCursor = bidCursor > 4 ? 0 : bidCursor;
					bidCursor = bidCursor < 0 ? 4 : bidCursor;
					if (keyState[4] == 1) {
						itemImages = new Image[9];
						for (int i = 0; i < itemImages.length; i++) {
							itemImages[i] = loadImage("/item_" + i + ".png");
						}
						cursorImage = loadImage("/cursor.png");
						subState = 17;
					}
				}
				clearKeys();
				break;
			case 17:
				// Item panel: up or left selects the previous item and down or right the next,
				// wrapping within 0..2. Key 16 frees the icons and returns to bidding.
				if (keyState[0] < 1 && keyState[2] < 1) {
					if (keyState[1] >= 1 || keyState[3] >= 1) {
						itemIndex++;
						clearKeys();
					}
				} else {
					itemIndex--;
					clearKeys();
				}
				itemIndex = itemIndex < 0 ? 2 : itemIndex;
				itemIndex = itemIndex > 2 ? 0 : itemIndex;

				if (keyState[16] >= 1) {
					itemImages = null;
					cursorImage = null;
					subState = 16;
				}
				// Using an item takes one from its stock and records it in itemType; with an empty
				// stock nothing happens. The panel stays open, so using another item replaces the
				// first.
				if ((keyState[4] >= 1) || (keyState[15] >= 1)) {
					keyConsumed = false;
					switch (itemIndex) {
					case 0:
						if (itemCounts[0] > 0) {
							itemCounts[0]--;
							itemType = 0;
							pendingEffect = 4;
						}
						break;
					case 1:
						if (itemCounts[1] > 0) {
							itemCounts[1]--;
							itemType = 1;
							pendingEffect = 5;
						}
						break;
					case 2:
						if (itemCounts[2] > 0) {
							itemCounts[2]--;
							itemType = 2;
							pendingEffect = 6;
						}
						break;
					default:
						break;
					}
				}
				clearKeys();
				break;
			default:
				break;
			}
			return;
		case 5:
			// Any centre or key-16 press loads the cover if needed and returns to the title.
			if (keyState[4] < 1 && keyState[16] < 1) {
				return;
			}
			if (coverImage == null) {
				coverImage = loadImage("/cover.png");
			}
			state = 2;
			return;
		case 7:
			// In-game menu: item 0 resumes and frees the menu images, 1 opens help, 2 the volume
			// screen, and 3 the return-to-title confirmation. Key 16 also resumes but keeps the
			// images.
			if (keyState[0] < 1 && keyState[2] < 1) {
				if (keyState[1] >= 1 || keyState[3] >= 1) {
					menuIndex++;
					clearKeys();
				}
			} else {
				menuIndex--;
				clearKeys();
			}
			menuIndex = menuIndex < 0 ? 3 : menuIndex;
			menuIndex = menuIndex > 3 ? 0 : menuIndex;
			if (keyState[16] >= 1) {
				state = 3;
				subState = returnSubState;
			}
			if (keyState[4] >= 1 || keyState[15] >= 1) {
				keyConsumed = false;
				switch (menuIndex) {
				case 0:
					menuImages = null;
					cursorImage = null;
					menuBackImage = null;
					state = 3;
					subState = returnSubState;
					break;
				case 1:
					wrappedLines = splitLines(
							"\u5de6\u8f6f\u952e\uff1a\u6e38\u620f\u83dc\u5355\uff1b\u53f3\u8f6f\u952e\uff1a\u6e38\u620f\u6682\u505c\uff0c\u6e38\u620f\u4e2d\u73a9\u5bb6\u51fa\u724c\u65f6\u4e3a\u4e0d\u51fa\u529f\u80fd\u3002\n[\u6e38\u620f\u73a9\u6cd5]\n\u8be5\u6e38\u620f\u7531\u4e09\u4eba\u73a9\u4e00\u526f\u724c,\u5730\u4e3b\u4e3a\u4e00\u65b9,\u5176\u4f59\u4e24\u5bb6\u4e3a\u53e6\u4e00\u65b9,\u53cc\u65b9\u5bf9\u6218,\u5148\u51fa\u5b8c\u624b\u4e2d\u724c\u7684\u4e00\u65b9\u80dc.\u6bcf\u8f6e\u90fd\u7531\u73a9\u5bb6\u5148\u53eb\u5206,\u6bcf\u4eba\u53ea\u80fd\u53eb\u4e00\u6b21,\u53eb\u724c\u65f6\u53ef\u4ee5\u53eb1\u5206,2\u52063\u5206\u4e0d\u53eb.\u5f53\u73a9\u5bb6\u5728\u5267\u60c5\u6a21\u5f0f\u4e2d\u5206\u6570\u8fbe\u523020\u5f00\u542f\u4e0b\u4e00\u4e2a\u4eba\u7269\uff0c\u8fbe\u523040\u5219\u7ee7\u7eed\u5f00\u542f\u65b0\u7684\u4eba\u7269\u540e\u9762\u7684\u4f9d\u6b64\u7c7b\u63a8.\n[\u6309\u952e\u63a7\u5236]\n\u65b9\u5411\u952e\u5de6/\u53f3\u6216\u80054/6\u952e\uff1a\u9009\u62e9\u8981\u51fa\u7684\u724c\n\u65b9\u5411\u952e\u4e0a/2\u952e\uff1a\u62bd\u51fa\u9009\u5b9a\u7684\u724c\n\u65b9\u5411\u952e\u4e0b/8\u952e\uff1a\u653e\u56de\u9009\u5b9a\u7684\u724c\n\u4e2d\u95f4\u952e\uff08\u6570\u5b57\u952e5\uff09\uff1a\u51fa\u724c",
							235, bodyFont, '\n');
					textOffset = 26;
					returnState = 7;
					state = 104;
					break;
				case 2:
					returnState = 7;
					state = 10;
					break;
				case 3:
					state = 76;
					break;
				default:
					break;
				}
			}
			clearKeys();
			return;
		case 10:
			// Volume screen: left lowers the volume by 10 and pauses the music at 0, and right
			// raises it by 10 up to 60, restarting the music on the step from 0 to 10. Key 16
			// returns to returnState; for the title it reloads the cover if absent and frees the
			// cursor.
			if (keyState[2] >= 1) {
				if (volume > 0) {
					setVolume(volume -= 10);
					if (volume == 0) {
						music.pause();
					}
				}
			} else if (keyState[3] >= 1) {
				if (volume < 60) {
					setVolume(volume += 10);
					if (volume == 10) {
						music.play();
					}
				}
			} else if (keyState[16] >= 1) {
				state = returnState;
				if (returnState == 2) {
					if (coverImage == null) {
						coverImage = loadImage("/cover.png");
					}
					cursorImage = null;
				}
			}
			clearKeys();
			return;
		case 50:
			// Mode choice: item 0 is free mode with a score of 0 (mode 1), and item 1 is story
			// mode with the saved score (mode 2). Both go to the role choice with the marquee
			// reset.
			if (keyState[2] >= 1) {
				selection--;
				textScroll = screenWidth;
				clearKeys();
			} else if (keyState[3] >= 1) {
				selection++;
				textScroll = screenWidth;
				clearKeys();
			}
			selection = selection < 0 ? menuImages.length - 1 : selection;
			selection = selection > menuImages.length - 1 ? 0 : selection;
			if (keyState[4] < 1 && keyState[15] < 1) {
				return;
			}
			keyConsumed = false;
			clearKeys();
			if (selection == 0) {
				score = 0;
				mode = 1;
				selection = 0;
				textScroll = screenWidth;
				state = 51;
				return;
			}
			if (selection == 1) {
				loadSaveData();
				mode = 2;
				selection = 0;
				textScroll = screenWidth;
				state = 52;
				return;
			}
			return;
		case 51: {
			// Free mode accepts any of the six roles.
			if (keyState[2] >= 1) {
				selection--;
				textScroll = screenWidth;
				clearKeys();
			} else if (keyState[3] >= 1) {
				selection++;
				textScroll = screenWidth;
				clearKeys();
			}
			selection = selection < 0 ? 5 : selection;
			selection = selection > 5 ? 0 : selection;
			if (keyState[4] < 1 && keyState[15] < 1) {
				return;
			}
			keyConsumed = false;
			clearKeys();
			playerRole = selection;
			// Opponent roles are drawn at random until right and left both differ from the player
			// and from each other. Right is drawn first, then left, then right again until it also
			// differs from left.
			int right = CardRules.randomInt(0, 5);
			int left = CardRules.randomInt(0, 5);
			while (right == playerRole) {
				right = CardRules.randomInt(0, 5);
			}
			while (left == playerRole) {
				left = CardRules.randomInt(0, 5);
			}
			while (right == left || right == playerRole) {
				right = CardRules.randomInt(0, 5);
			}
			rightRole = right;
			leftRole = left;
			state = 53;
			selection = 0;
			return;
		}
		case 52:
			if (keyState[2] >= 1) {
				selection--;
				textScroll = screenWidth;
				clearKeys();
			} else if (keyState[3] >= 1) {
				selection++;
				textScroll = screenWidth;
				clearKeys();
			}
			selection = selection < 0 ? 5 : selection;
			selection = selection > 5 ? 0 : selection;
			// Story mode accepts only roles up to the unlocked level, so level 2 allows roles 0, 1
			// and 2.
			if (level >= selection && (keyState[4] >= 1 || keyState[15] >= 1)) {
				keyConsumed = false;
				clearKeys();
				playerRole = selection;
				int right = CardRules.randomInt(0, 5);
				int left = CardRules.randomInt(0, 5);
				while (right == playerRole) {
					right = CardRules.randomInt(0, 5);
				}
				while (left == playerRole) {
					left = CardRules.randomInt(0, 5);
				}
				while (right == left || right == playerRole) {
					right = CardRules.randomInt(0, 5);
				}
				rightRole = right;
				leftRole = left;
				state = 53;
				selection = 0;
				return;
			}
			return;
		case 53:
			// Game-scene load, one setScene(3) step per frame. With returnToMenu set, the same
			// state runs the return to the title.
			setScene(3);
			return;
		case 56:
			// Unlock screen: the centre key or key 15 starts the next round.
			if (keyState[4] < 1 && keyState[15] < 1) {
				return;
			}
			resetGame();
			return;
		case 100:
		case 107:
			// Scrolling text screens. Key 16 returns to the title. Up scrolls back 16 px while
			// textOffset < 0. Down scrolls on while the offset is above -(lines - (screenHeight /
			// lineHeight - 1)) * lineHeight; for 30 lines at lineHeight 14 that is -(30 - 21) * 14
			// = -126.
			if (keyState[16] >= 1) {
				if (coverImage == null) {
					coverImage = loadImage("/cover.png");
				}
				state = 2;
				keyConsumed = false;
				break;
			}
			if (keyState[0] >= 1) {
				if (textOffset < 0) {
					textOffset += 16;
				}
				return;
			}
			if (keyState[1] >= 1
					&& textOffset > -(wrappedLines.length - (screenHeight / lineHeight - 1)) * lineHeight) {
				textOffset -= 16;
			}
			return;
		case 101:
			// Ranking page: key 16 loads any missing sword and menu-backing images and returns to
			// the title.
			if (keyState[4] >= 1 || keyState[15] >= 1) {
				keyConsumed = false;
			}
			if (keyState[16] >= 1) {
				keyConsumed = false;
				clearKeys();
				loadGameImages();
				state = 2;
			}
			clearKeys();
			return;
		case 103:
			// Shop: down moves the cursor row and the item index forward, and up moves them back;
			// both stop at the ends. shopY moves the list by one row where the code adjusts it.
			if (keyState[0] < 1 && keyState[2] < 1) {
				if (keyState[1] >= 1 || keyState[3] >= 1) {
					if (shopCursor == 5 && shopIndex < shopItemNames.length - 1) {
						shopY -= shopRowHeight;
					}
					if (shopCursor < 2) {
						shopCursor++;
					}
					if (shopIndex < shopItemNames.length - 1) {
						shopIndex++;
					}
					clearKeys();
				}
			} else {
				if (shopCursor > 0) {
					shopCursor--;
				}
				if (shopIndex > 0) {
					shopIndex--;
				}
				if (shopIndex < 3 && shopCursor == 0 && shopIndex >= 0 && shopY < 80) {
					shopY += shopRowHeight;
				}
				clearKeys();
			}
			// Choosing an item sets its name and price. If the score covers the price, the
			// confirmation opens, unless a timed item still has rounds left and its press counter
			// is above 1. If the score does not cover the price, the not-enough-points screen
			// appears.
			if (keyState[4] >= 1 || keyState[15] >= 1) {
				switch (shopIndex) {
				case 0:
					selectedItemName = shopItemNames[0];
					shopPrice = 10;
					break;
				case 1:
					selectedItemName = shopItemNames[1];
					shopPrice = 15;
					break;
				case 2:
					selectedItemName = shopItemNames[2];
					shopPrice = 20;
					break;
				case 3:
					if (itemCounts[3] == 0) {
						selectedItemName = shopItemNames[3];
						shopPrice = 25;
					}
					itemTimers[3]++;
					break;
				case 4:
					if (itemCounts[4] == 0) {
						selectedItemName = shopItemNames[4];
						shopPrice = 30;
					}
					itemTimers[4]++;
					break;
				case 5:
					if (itemCounts[5] == 0) {
						selectedItemName = shopItemNames[5];
						shopPrice = 35;
					}
					itemTimers[5]++;
					break;
				case 6:
					if (itemCounts[6] != 1) {
						selectedItemName = shopItemNames[6];
						shopPrice = 20;
					}
					break;
				case 7:
					if (itemCounts[6] != 2) {
						selectedItemName = shopItemNames[7];
						shopPrice = 20;
					}
					break;
				case 8:
					if (itemCounts[6] != 3) {
						selectedItemName = shopItemNames[8];
						shopPrice = 20;
					}
					break;
				default:
					break;
				}
				if (score >= shopPrice) {
					if ((itemCounts[3] <= 0 || itemTimers[3] <= 1 || shopIndex != 3)
							&& (itemCounts[4] <= 0 || itemTimers[4] <= 1 || shopIndex != 4)
							&& (itemCounts[5] <= 0 || itemTimers[5] <= 1 || shopIndex != 5)) {
						state = 108;
					}
				} else {
					state = -77;
				}
				clearKeys();
			}
			// Leaving the shop reloads the icons of the timed items that are still running and the
			// five menu images, then returns to returnState.
			if (keyState[16] >= 1) {
				itemImages = null;
				itemImages = new Image[9];
				if (itemCounts[3] > 0) {
					itemImages[3] = loadImage("/item_3.png");
				}
				if (itemCounts[4] > 0) {
					itemImages[4] = loadImage("/item_4.png");
				}
				if (itemCounts[5] > 0) {
					itemImages[5] = loadImage("/item_5.png");
				}
				menuImages = new Image[5];
				menuImages[0] = loadImage("/tx8.png");
				menuImages[1] = loadImage("/tx9.png");
				menuImages[2] = loadImage("/tx3.png");
				menuImages[3] = loadImage("/tx4.png");
				menuImages[4] = loadImage("/tx10.png");
				if (menuBackImage == null) {
					menuBackImage = loadImage("/menuback.png");
				}
				state = returnState;
				keyConsumed = false;
			}
			clearKeys();
			return;
		case 104:
			// Help text: key 16 returns to returnState, reloading the cover when that is the
			// title. Up scrolls back only while textOffset < 26, the start position just below the
			// heading.
			if (keyState[16] >= 1) {
				state = returnState;
				if (returnState == 2 && coverImage == null) {
					coverImage = loadImage("/cover.png");
				}
				keyConsumed = false;
				break;
			}
			if (keyState[0] >= 1) {
				if (textOffset < 26) {
					textOffset += 16;
				}
				return;
			}
			if (keyState[1] >= 1
					&& textOffset > -(wrappedLines.length - (screenHeight / lineHeight - 1)) * lineHeight) {
				textOffset -= 16;
			}
			return;
		case 105:
			// Key 16 returns to bidding (subState 16) and drops the background.
			if (keyState[16] >= 1) {
				state = 3;
				subState = 16;
				backgroundImage = null;
				keyConsumed = false;
				break;
			}
			return;
		case 108:
			// Purchase confirmation: key 16 goes back to the shop. Key 15 pays, saves the score in
			// story mode, and adds stock: one of items 0..2, or 10 or 20 rounds of a timed item
			// that has none left. Then the success screen (state 109) opens.
			if (keyState[16] >= 1) {
				state = 103;
				keyConsumed = false;
				clearKeys();
			}
			if (keyState[15] >= 1) {
				score -= shopPrice;
				if (mode == 2) {
					saveData();
				}
				switch (shopIndex) {
				case 0:
					itemCounts[0]++;
					state = 109;
					break;
				case 1:
					itemCounts[1]++;
					state = 109;
					break;
				case 2:
					itemCounts[2]++;
					state = 109;
					break;
				case 3:
					if (itemCounts[3] == 0) {
						itemCounts[3] += 10;
						state = 109;
					}
					break;
				case 4:
					if (itemCounts[4] == 0) {
						itemCounts[4] += 20;
						state = 109;
					}
					break;
				case 5:
					if (itemCounts[5] == 0) {
						itemCounts[5] += 20;
						state = 109;
					}
					break;
				default:
					break;
				}
				keyConsumed = false;
				break;
			}
			return;
		case 109:
			// Success screen: key 16 goes back to the shop.
			if (keyState[16] >= 1) {
				state = 103;
			}
			return;
		case 111:
			// Key 16 skips the intro: phase 2 makes paint run the closing wipe and move on.
			if (keyState[16] >= 1) {
				introPhase = 2;
			}
			return;
		default:
			return;
		}
		// Reached only by the cases that leave the switch with break rather than return.
		clearKeys();
	}

	/**
	 * Writes each seat's score change for the round into seats[i].scoreChange. The base is
	 * multiplier * bidValue, and the landlord always takes twice the base. With multiplier 2 and a
	 * bid of 3 the base is 6: a winning landlord gets +12 and each farmer -6, and a losing
	 * landlord gets -12 and each farmer +6.
	 */
	private void settleScore() {
		// payFlag becomes 1 when the player's side wins: either the player is the landlord and
		// wins, or the player is a farmer and the landlord loses.
		if (bidSeat == 0) {
			if (winnerSeat != bidSeat) {
				payFlag = 0;
			} else {
				payFlag = 1;
			}
		} else if (bidSeat != 0) {
			if (winnerSeat == bidSeat) {
				payFlag = 0;
			} else {
				payFlag = 1;
			}
		}
		if (bidSeat == winnerSeat) {
			for (int i = 0; i < 3; i++) {
				seats[i].scoreChange = multiplier * bidValue;
				if (i == bidSeat) {
					seats[i].scoreChange <<= 1;
				} else {
					seats[i].scoreChange = 0 - (seats[i].scoreChange);
				}
			}
			// As winning landlord, the player gets the item bonus, and each farmer then pays half
			// of the result. For example, a base of 6 with item 0 gives +12 * 10 = +120, and each
			// farmer pays 60.
			if (bidSeat == 0) {
				// itemType 0 multiplies by 10. Type 1 multiplies by 50 when random.nextInt() is
				// even, which is half the time. Type 2 multiplies by 100 when it is a multiple of
				// 3, about a third of the time.
				switch (itemType) {
				case 0:
					seats[0].scoreChange *= 10;
					break;
				case 1:
					if (Math.abs(random.nextInt() % 2) == 0) {
						seats[0].scoreChange *= 50;
					}
					break;
				case 2:
					if (Math.abs(random.nextInt() % 3) == 0) {
						seats[0].scoreChange *= 100;
					}
					break;
				default:
					break;
				}
				// At most one timed-item rule matches, depending on which of slots 3, 4 and 5 have
				// rounds left: 3 alone gives x3, 4 alone x2, 3 and 4 x3, 3 and 5 x6, 4 and 5 x4,
				// and all three x6. Slot 5 alone adds nothing.
				if (itemCounts[3] > 0 && itemCounts[4] == 0 && itemCounts[5] == 0) {
					seats[0].scoreChange *= 3;
				}
				if (itemCounts[3] == 0 && itemCounts[4] > 0 && itemCounts[5] == 0) {
					seats[0].scoreChange <<= 1;
				}
				if (itemCounts[3] > 0 && itemCounts[4] > 0 && itemCounts[5] == 0) {
					seats[0].scoreChange *= 3;
				}
				if (itemCounts[3] > 0 && itemCounts[4] == 0 && itemCounts[5] > 0) {
					seats[0].scoreChange *= 6;
				}
				if (itemCounts[3] == 0 && itemCounts[4] > 0 && itemCounts[5] > 0) {
					seats[0].scoreChange <<= 2;
				}
				if (itemCounts[3] > 0 && itemCounts[4] > 0 && itemCounts[5] > 0) {
					seats[0].scoreChange *= 6;
				}
				// Integer division rounds toward zero, so an odd gain such as 15 costs each farmer
				// 7.
				seats[1].scoreChange = 0 - seats[0].scoreChange / 2;
				seats[2].scoreChange = 0 - seats[0].scoreChange / 2;
			}
		} else {
			for (int i = 0; i < 3; i++) {
				seats[i].scoreChange = multiplier * bidValue;
				if (i == bidSeat) {
					seats[i].scoreChange = 0 - 2 * (seats[i].scoreChange);
				}
			}
			// When the player is a farmer, the player's gain gets the same item rules, and the
			// landlord then pays both farmers' gains: -2 * base - player + other farmer = -(player
			// + other). For example, a base of 6 with item 0 gives the player +60, the other
			// farmer +6 and the landlord -66.
			if (bidSeat != 0) {
				switch (itemType) {
				case 0:
					seats[0].scoreChange *= 10;
					break;
				case 1:
					if (Math.abs(random.nextInt() % 2) == 0) {
						seats[0].scoreChange *= 50;
					}
					break;
				case 2:
					if (Math.abs(random.nextInt() % 3) == 0) {
						seats[0].scoreChange *= 100;
					}
					break;
				default:
					break;
				}
				if (itemCounts[3] > 0 && itemCounts[4] == 0 && itemCounts[5] == 0) {
					seats[0].scoreChange *= 3;
				}
				if (itemCounts[3] == 0 && itemCounts[4] > 0 && itemCounts[5] == 0) {
					seats[0].scoreChange <<= 1;
				}
				if (itemCounts[3] > 0 && itemCounts[4] > 0 && itemCounts[5] == 0) {
					seats[0].scoreChange *= 3;
				}
				if (itemCounts[3] > 0 && itemCounts[4] == 0 && itemCounts[5] > 0) {
					seats[0].scoreChange *= 6;
				}
				if (itemCounts[3] == 0 && itemCounts[4] > 0 && itemCounts[5] > 0) {
					seats[0].scoreChange <<= 2;
				}
				if (itemCounts[3] > 0 && itemCounts[4] > 0 && itemCounts[5] > 0) {
					seats[0].scoreChange *= 6;
				}
				if (bidSeat == 1) {
					seats[1].scoreChange -= seats[0].scoreChange;
					seats[1].scoreChange += seats[2].scoreChange;
				} else {
					seats[2].scoreChange -= seats[0].scoreChange;
					seats[2].scoreChange += seats[1].scoreChange;
				}
			}
		}
	}

	/**
	 * Draws the remaining deck as 9 - step card backs, each one pixel up and to the left of the
	 * one before. A step of 9 or more draws nothing.
	 */
	private static void drawDeck(Graphics g, int step) {
		int count = 9 - step;
		// For example, a 40 px wide card back starts at x = (240 - 40) / 2 + 9 = 109.
		int startX = (screenWidth - cardBackImage.getWidth()) / 2 + 9;
		int startY = (screenHeight - cardBackImage.getHeight()) / 2;

		g.setClip(0, 0, screenWidth, screenHeight);

		for (int i = 0; i < count; i++) {
			g.drawImage(cardBackImage, startX - i, startY - i, 20);
		}
	}

	/**
	 * Loads the sword and the menu backing only when they are absent.
	 */
	private void loadGameImages() {
		if (swordImage == null) {
			swordImage = loadImage("/sword.png");
		}

		if (menuBackImage == null) {
			menuBackImage = loadImage("/menuback.png");
		}
	}

	/**
	 * Loads or frees images for a scene. Scene 0, scene 3 and the return-to-title sequence advance
	 * one loadProgress step per call and finish at step 21; most steps do nothing, which lets the
	 * bar move. Scenes 1 and 2 load everything at once.
	 */
	private void setScene(int scene) {
		if (returnToMenu) {
			// Return to the title: step 1 stops the music and frees the menu images, step 5 loads
			// the cover and the six title items, step 10 loads the title graphics and saves the
			// ranking, and step 21 restarts the title music and shows the title.
			switch (++loadProgress) {
			case 1:
				music.release();
				menuImages = null;
				cursorImage = null;
				menuBackImage = null;
				return;
			case 5:
				if (coverImage == null) {
					coverImage = loadImage("/cover.png");
				}
				menuImages = new Image[6];
				for (int i = 0; i < menuImages.length; ++i) {
					if (menuImages[i] == null) {
						menuImages[i] = loadImage("/tx" + i + ".png");
					}
				}
				return;
			case 10:
				dealCounter = 0;
				selection = 0;
				loadGameImages();
				// This call writes the item stocks and the background choice to the ranking store.
				saveRanking();
				return;
			case 21:
				if (music != null) {
					music.release();
					music = null;
				}
				music = new MidiPlayer("/1.mid");
				music.play();
				loadProgress = 0;
				returnToMenu = false;
				state = 2;
				break;
			default:
				break;
			}
			return;
		}

		if (scene == 0) {
			// Startup: step 1 loads the title graphics, drops the logos and loads the
			// volume-screen images while staying in state 0. Step 21 opens the title.
			switch (++loadProgress) {
			case 1:
				coverImage = loadImage("/cover.png");
				menuImages = new Image[6];

				for (int i = 0; i < menuImages.length; ++i) {
					if (menuImages[i] == null) {
						menuImages[i] = loadImage("/tx" + i + ".png");
					}
				}

				swordImage = loadImage("/sword.png");
				menuBackImage = loadImage("/menuback.png");
				logoImages = null;

				if (backgroundImage == null) {
					try {
						backgroundImage = Image.createImage("/b3.png");
						musicOnImage = Image.createImage("/music1.png");
						musicOffImage = Image.createImage("/music2.png");
					} catch (Exception e) {
					}
				}
				state = 0;
				return;
			case 2:
				return;
			case 21:
				state = 2;
				loadProgress = 0;
				clearKeys();
				break;
			default:
				break;
			}
			return;
		}

		if (scene == 1) {
			// Intro background: the title items are dropped, and the saved background or /b5.png
			// is loaded.
			for (int i = 0; i < menuImages.length; ++i) {
				if (menuImages[i] != null) {
					menuImages[i] = null;
				}
			}

			if (rankingData.extras[6] != 0) {
				backgroundImage = loadImage("/b" + rankingData.extras[6]
						+ ".png");
				return;
			}
			backgroundImage = loadImage("/b5.png");
			return;
		}

		if (scene == 2) {
			// Mode and role screens: a selection background, the two mode items tx6 and tx7, the
			// sword, the menu backing and all six portraits.
			backgroundImage = loadImage("/selback.png");

			menuImages = new Image[2];
			for (int i = 0; i < menuImages.length; i++) {
				menuImages[i] = loadImage("/tx" + (i + 6) + ".png");
			}
			swordImage = loadImage("/sword.png");
			menuBackImage = loadImage("/menuback.png");

			roleImages = new Image[6];

			for (int i = 0; i < roleImages.length; i++) {
				roleImages[i] = loadImage("/h" + i + ".png");
			}
			return;
		}
		if (scene == 3) {
			// Game scene: step 1 drops the selection images, 2 loads the card graphics, 3 loads
			// the images of the three roles in play and the background of the player's role, 4
			// loads the table UI, 5 loads the flash frames, and 21 places the bid panel and deals
			// the first round.
			switch (++loadProgress) {
			case 1:
				roleImages = null;
				menuImages = null;
				return;
			case 2:
				dizhuImage = loadImage("/dizhu.png");
				scoreImage = loadImage("/jf.png");
				selectImage = loadImage("/jf2.png");
				cardImage = loadImage("/card.png");
				cardBackImage = loadImage("/vcard.png");
				cardSprite = loadImage("/mk.png");
				return;
			case 3:
				playerImages = new Image[6];
				roleImages = new Image[6];

				for (int i = 0; i < 6; i++) {
					if (i == playerRole || i == rightRole || i == leftRole) {
						playerImages[i] = loadImage("/player_" + i + ".png");
						roleImages[i] = loadImage("/h" + i + ".png");
					}
				}

				backgroundImage = loadImage("/b" + playerRole + ".png");
				return;
			case 4:
				mainImage = loadImage("/m.png");
				loadImage("/daojucmd.png");
				loadImage("/daojucmd1.png");
				listImage = loadImage("/lst.png");
				loadImage("/up.png");
				loadImage("/down.png");
				giveUpImage = loadImage("/giveup.png");
				return;
			case 5:
				flashFrames = new Image[4];

				for (int i = 0; i < flashFrames.length; i++) {
					flashFrames[i] = loadImage("/bz" + i + ".png");
				}
				return;
			case 21:
				scrollX = 0;
				rankingFrames = 0;
				sceneReady = false;
				hintShown = false;
				pendingSound = false;

				panelX = (screenWidth - playerImages[playerRole].getWidth() - 10) / 2;
				panelY = (screenHeight - playerImages[playerRole].getHeight() - 90) / 2;
				resetGame();
				loadProgress = 0;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Draws one frame of a bar wipe and returns true while the wipe runs; the 15th call resets
	 * wipeStep and returns false. Fourteen bars 20 px apart move 20 px right per call. With outIn
	 * true the bars grow thicker to the right and a solid block covers everything right of them,
	 * which uncovers the screen from the left. With outIn false the bars thin out, a block from x
	 * -160 grows by 20 px per call, and the last call blacks out the whole screen.
	 */
	private boolean drawWipe(Graphics g, boolean outIn) {
		g.setColor(0);
		for (wipeIndex = 0; wipeIndex < 14; wipeIndex++) {
			g.fillRect((wipeStep + wipeIndex) * 20 - 160, 0, outIn ? 2
					* wipeIndex : 18 - 2 * wipeIndex, screenHeight);
		}

		g.fillRect(outIn ? (wipeStep + wipeIndex) * 20 - 160 : -160, 0,
				outIn ? 290 : wipeStep * 20, screenHeight);
		wipeStep++;

		if (wipeStep > 14) {
			wipeStep = 0;
			if (outIn == false) {
				g.fillRect(0, 0, screenWidth, screenHeight);
			}
			return false;
		}
		return true;
	}

	/**
	 * Ranking page: a 3-by-5 grid of letters from rankGrid in the columns x 60, 72 and 84, with
	 * ownScores on each row and five rank labels at the left.
	 */
	private void drawRanking(Graphics g) {
		rankingFrames++;
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(255, 255, 255);
		g.drawImage(backgroundImage, 0, 0, 20);
		Renderer.drawFrame(g, backgroundColor, 0, 0, screenWidth, screenHeight);
		g.setFont(bodyFont);
		g.drawString("英雄榜", 120, 2, Graphics.HCENTER | Graphics.TOP);
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 5; col++) {
				g.drawString("" + letters[rankGrid[row][col]], 60 + row * 12,
						30 + col * 18, 0);
				g.drawString("" + ownScores[col], 106, 30 + col * 18, 0);
			}
		}
		g.drawString("返回", screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
		g.drawString("统帅", 2, 30, 0);
		g.drawString("将军", 2, 48, 0);
		g.drawString("太尉", 2, 66, 0);
		g.drawString("都督", 2, 84, 0);
		g.drawString("列兵", 2, 102, 0);
	}

	/**
	 * Draws the confirm label at the bottom left and the back label at the bottom right when asked
	 * for.
	 */
	private void drawSoftKeys(Graphics graphics, boolean left, boolean right) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		if (left) {
			graphics.drawImage(softKeyLeftImage, 0, screenHeight,
					Graphics.BOTTOM | Graphics.LEFT);
		}
		if (right) {
			graphics.drawImage(softKeyRightImage, screenWidth, screenHeight,
					Graphics.BOTTOM | Graphics.RIGHT);
		}
	}

	// draws a number digit by digit from a strip of ten glyphs
	private static void drawNumber(Graphics graphics, String str, Image image,
			int xx, int yy) {
		// Each glyph is a tenth of the strip's width. For digit d the clip opens one glyph wide at
		// xx + u * w, and the strip is drawn d glyphs further left. With w = 10, "35" draws the 3
		// from xx - 30 and the 5 from xx + 10 - 50. Only '0'..'9' work, so paint passes the
		// magnitude of a negative score.
		int height = image.getHeight();
		int width = image.getWidth() / 10;

		for (int u = 0; u < str.length(); u++) {
			int digit = str.charAt(u) - 48;
			graphics.setClip(xx + u * width, 6, width, height);
			graphics.drawImage(image, xx + (u - digit) * width, 6, 0);
		}

		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	private static void drawLines(Graphics graphics, int width, int height,
			String[] lines) {
		// Lines are centred on x = width / 2, starting 20 px above mid-height plus scrollY. The
		// clip keeps them out of the bottom soft-key strip.
		graphics.setClip(0, 0, width, height - smallFont.getHeight() - 5);

		for (int i = 0; i < lines.length; i++) {
			graphics.drawString(lines[i], width >> 1,
					(height >> 1) - 20 + scrollY + i * smallFont.getHeight(), 17);
		}

		graphics.setClip(0, 0, width, height);
	}

	/**
	 * Draws the current state. Several prompt states (66, 67, 76, 98, 99) also read keys and
	 * change state here. Every frame starts with a black fill and the small font.
	 */
	protected final void paint(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		graphics.setFont(smallFont);

		switch (state) {
		case -77:
			graphics.setClip(0, 0, screenWidth, screenHeight);

			graphics.setColor(255, 255, 255);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			graphics.drawImage(backgroundImage, 0, 0, 20);
			graphics.setColor(0, 0, 0);
			graphics.setFont(bodyFont);
			graphics.setColor(255, 255, 255);
			graphics.drawString("分数不足", 120, 160, 17);
			graphics.drawString("返回", screenWidth, screenHeight, 40);
			return;
		case 0:
		case 53:
			// Loading bar for steps 2..20. Step 13, for example, fills 13 * 145 / 20 - 1 = 93 px
			// and reads 65%.
			if (loadProgress > 1) {
				graphics.setClip(0, 0, screenWidth, screenHeight);
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				if (loadProgress <= 20) {
					int barX = (screenWidth - progressWidth) / 2;
					graphics.setClip(barX, progressY, progressWidth + 1, progressHeight + 1);
					graphics.setColor(8947848);
					graphics.drawRect(barX, progressY, progressWidth, progressHeight);
					graphics.setColor(8947848);
					if (loadProgress > 0) {
						graphics.fillRect(barX + 1, progressY + 1, loadProgress * progressWidth / 20 - 1,
								progressHeight - 1);
					}
					graphics.setFont(bodyFont);
					graphics.setColor(16777215);
					String text = "读取中..." + loadProgress * 100 / 20 + "%";
					int textX = (screenWidth - bodyFont.charsWidth(text.toCharArray(), 0, text.length())) / 2;
					graphics.setClip(textX, progressY - bodyFont.getHeight(), progressWidth, bodyFont.getHeight());
					graphics.drawString(text, textX, progressY - bodyFont.getHeight(), 20);
				}
				return;
			}
			break;
		case 1:
			drawLogo(graphics);
			return;
		case 2: {
			// Title: the cover, then the animated sword strip on both sides of the menu backing
			// (the right copy is mirrored), then the selected title item.
			int x = (screenWidth - menuBackImage.getWidth()) / 2
					- swordImage.getWidth() - 2;

			graphics.drawImage(coverImage, 0, 0, 20);
			graphics.setClip(0, 0, screenWidth, screenHeight);

			// The sword image is a vertical strip of three frames. The clip shows one frame, and
			// the image is shifted up by frame * height / 3.
			graphics.setClip(x, 296, swordImage.getWidth(), swordImage
					.getHeight() / 3);
			graphics.drawImage(swordImage, x, 296 - animTick % 9 / 3
					* (swordImage.getHeight() / 3), 20);
			graphics.setClip(screenWidth - x - swordImage.getWidth(), 296, swordImage
					.getWidth(), swordImage.getHeight() / 3);
			drawMirrored(graphics, swordImage,
					screenWidth - x - swordImage.getWidth(), 296 - animTick % 9 / 3
							* (swordImage.getHeight() / 3), 20);
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.drawImage(menuBackImage, 120, 290, 17);
			graphics.drawImage(menuImages[selection], 120, 297, 17);
			return;
		}
		case 3:
			// Key 16 pauses a round from here, except on the result screen and during the player's
			// turn, where update uses that key. The pause path mutes through setVolume(0).
			if (subState != 11 && subState != 31 && subState != 1
					&& keyState[16] >= 1) {
				if (state != 98) {
					pausedState = state;
					state = 98;
				}
				if (volume != 0) {
					setVolume(0);
				}
				clearKeys();
			}

			graphics.drawImage(backgroundImage, 0, 0, 20);
			// Hands are hidden during the shuffle, the deal line, the deal (which draws its own
			// cards) and subState 7.
			if (subState != 2 && subState != 8 && subState != 9 && subState != 7) {
				seats[0].drawPile(graphics);
				seats[1].drawRightStack(graphics);
				seats[2].drawLeftStack(graphics);
			}

			for (int i = 0; i < 3; i++) {
				seats[i].drawTop(graphics);
			}

			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.drawImage(mainImage, 0, screenHeight,
					Graphics.BOTTOM | Graphics.LEFT);
			graphics.drawImage(giveUpImage, screenWidth, screenHeight,
					Graphics.BOTTOM | Graphics.RIGHT);

			if (mode == 2) {
				// Parsed as (screenWidth - width) >> 1, because - binds tighter than >>, so the
				// frame is centred.
				int x = screenWidth - scoreFrameImage.getWidth() >> 1;
				graphics.drawImage(scoreFrameImage, x, 0, 20);
				// drawNumber takes digits only, so a negative score is drawn as the sign image
				// followed by its magnitude 10 px further right.
				if (score < 0) {
					int magnitude = -score;
					graphics.drawImage(plusImage, x + 40, 8, 20);
					drawNumber(graphics, "" + magnitude, numberImage, x + 40 + 10, 6);
				} else {
					drawNumber(graphics, "" + score, numberImage, x + 40, 6);
				}
			}

			graphics.setClip(0, 0, screenWidth, screenHeight);

			// Icons of the timed items that still have rounds left: slots 3 and 4 at the right
			// edge, slot 5 at the left.
			if (itemCounts[3] > 0) {
				graphics.drawImage(itemImages[3], screenWidth - itemImages[3].getWidth() - 4, 236, 20);
			}
			if (itemCounts[4] > 0) {
				graphics.drawImage(itemImages[4], screenWidth - itemImages[4].getWidth() - 4, 259, 20);
			}
			if (itemCounts[5] > 0) {
				graphics.drawImage(itemImages[5], 2, 236, 20);
			}

			switch (subState) {
			case 2:
				// drawDeck draws 9 - step card backs, and the step grows by one every three dealt
				// cards, so the stack of remaining backs shrinks as the deal goes on.
				if (dealCounter / cardAppearThreshold < seats[0].tileIds.size()) {
					seats[0].drawStackUpTo(graphics, dealCounter
							/ cardAppearThreshold);
					drawDeck(graphics,
							(dealCounter / cardAppearThreshold + 1) / 3);
				}
				break;
			case 3:
				if (seats[1].topSuits.size() == 0) {
					// Each role has 9 lines in roleLines: +0 the deal line, +1..+3 the bid of 3, 2
					// and 1 points, +4 the pass line, and the remaining lines after that.
					drawTextBox(graphics, rightRole, roleLines[rightRole * 9 + 4]);
					break;
				}
				seats[1].drawTop(graphics);
				seats[1].drawRightStack(graphics);
				break;
			case 4:
				if (seats[2].topSuits.size() == 0) {
					drawTextBox(graphics, leftRole, roleLines[leftRole * 9 + 4]);
					break;
				}
				seats[2].drawTop(graphics);
				seats[2].drawLeftStack(graphics);
				break;
			case 8: {
				String s = "洗  牌...";
				// The shuffle text shows for the first three quarters of the phase, 24 of 32
				// frames.
				if (phaseCounter < phaseLimit * 3 / 4) {
					drawTextBox(graphics, playerRole, s);
				}
				break;
			}
			case 9: {
				String s = roleLines[playerRole * 9];
				if (phaseCounter < phaseLimit) {
					drawTextBox(graphics, playerRole, s);
				}
				break;
			}
			case 10:
				drawTextBox(graphics, playerRole, roleLines[playerRole * 9 + 4]);
				break;
			case 11: {
				// Result screen: each seat's change is drawn twice, in black in a fixed box column
				// and in white beside the three portraits, and the total follows.
				Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				graphics.setFont(font);
				String s = String.valueOf(seats[0].scoreChange);
				String s1 = String.valueOf(seats[1].scoreChange);
				String s2 = String.valueOf(seats[2].scoreChange);
				int width0 = font.stringWidth(s);
				int width1 = font.stringWidth(s1);
				int width2 = font.stringWidth(s2);
				int height = font.getHeight();
				graphics.setColor(0);
				graphics.drawString(s, 107 + (50 - width0) / 2, 123 + (15 - height) / 2, 20);
				graphics.drawString(s1, 107 + (50 - width1) / 2, 155 + (15 - height) / 2, 20);
				graphics.drawString(s2, 107 + (50 - width2) / 2, 187 + (15 - height) / 2, 20);
				drawFrame(graphics, 0, 0, screenWidth, screenHeight);
				graphics.drawImage(roleImages[playerRole], 20, 75, 0);
				graphics.setColor(16777215);
				graphics.drawString(s, 120, 95, 17);
				graphics.drawImage(roleImages[rightRole], 20, 130, 0);
				graphics.drawString(s1, 75, 155, 0);
				graphics.drawImage(roleImages[leftRole], 110, 130, 0);
				graphics.drawString(s2, 165, 155, 0);
				// Adds the player's change to score once per result screen. In story mode the
				// score is saved. Reaching the next threshold raises level by one and rewrites the
				// levelddz store, so level 1 with a score of 40 or more becomes level 2.
				if (scoreSettled == 0) {
					score = (int) (score + seats[0].scoreChange);
					if (mode == 2) {
						saveData();
					}
					if (mode == 2 && level < 5 && score >= levelScoreStep * (level + 1)) {
						level++;
						if (level > 5) {
							level = 5;
						}
						levelUpShown = true;
						try {
							// The store is deleted and recreated so that it holds exactly the one
							// byte the constructor reads from record 1.
							RecordStore.deleteRecordStore("levelddz");
						} catch (RecordStoreException e) {
						}
						try {
							RecordStore rs = RecordStore.openRecordStore("levelddz", true);
							byte[] data = new byte[1];
							data[0] = level;
							rs.addRecord(data, 0, data.length);
							rs.closeRecordStore();
						} catch (RecordStoreException e) {
						}
					}
					scoreSettled = 1;
				}
				graphics.drawString("总分数：" + String.valueOf(score), 120, 297, 17);
				break;
			}
			case 12: {
				// The landlord's seat maps to its role (seat 0 the player's role, 1 the right
				// role, 2 the left role), and bidValue selects that role's bid line.
				int role;
				if (bidSeat == 0) {
					role = playerRole;
				} else if (bidSeat == 1) {
					role = rightRole;
				} else {
					role = leftRole;
				}
				String s = "";
				if (bidValue == 3) {
					s = roleLines[role * 9 + 1];
				} else if (bidValue == 2) {
					s = roleLines[role * 9 + 2];
				} else if (bidValue == 1) {
					s = roleLines[role * 9 + 3];
				}
				if (phaseCounter < phaseLimit) {
					drawTextBox(graphics, role, s);
				}
				break;
			}
			case 13:
				drawTextBox(graphics, playerRole, "按<中键>查看结果");
				break;
			case 16:
				drawBidPanel(graphics);
				break;
			case 17:
				drawItems(graphics);
				break;
			default:
				break;
			}
			if (flashing) {
				// Frames 1 and 2 show image 0, frames 3..5 image 1, frames 6..8 image 2 and frames
				// 9..11 image 3; the twelfth frame clears the flash.
				textScroll++;
				if (textScroll < 3) {
					graphics.drawImage(flashFrames[0], 120, 160, 17);
					return;
				}
				if (textScroll < 6) {
					graphics.drawImage(flashFrames[1], 120, 160, 17);
					return;
				}
				if (textScroll < 9) {
					graphics.drawImage(flashFrames[2], 120, 160, 17);
					return;
				}
				if (textScroll < 12) {
					graphics.drawImage(flashFrames[3], 120, 160, 17);
					return;
				}
				flashing = false;
				textScroll = 0;
				return;
			}
			break;
		case 4:
			return;
		case 5:
			graphics.setColor(0);
			graphics.drawString("帮助", 104, 5, 0);
			break;
		case 7:
			drawGameMenu(graphics);
			return;
		case 10: {
			graphics.drawImage(backgroundImage, 0, 0, 20);
			// The second image is clipped to 12 + (volume / 10) * 16 px and drawn over the first
			// to show the level, so volume 30 shows 60 px of it.
			int x = (screenWidth - musicOnImage.getWidth()) / 2;
			int y = screenHeight / 2 - 50;
			graphics.drawImage(musicOnImage, x, y, 20);
			graphics.setClip(x, y, 12 + (volume / 10 << 4), screenHeight);
			graphics.drawImage(musicOffImage, x, y, 20);
			drawSoftKeys(graphics, false, true);
			return;
		}
		case 50: {
			int[] xs = { 18, 95, 171 };
			graphics.drawImage(backgroundImage, 0, 0, 0);
			graphics.drawImage(roleImages[5], xs[0], 63, 0);
			graphics.drawImage(roleImages[0], xs[1], 63, 0);
			graphics.drawImage(roleImages[1], xs[2], 63, 0);
			String modeText;
			if (selection == 0) {
				modeText = freeModeText;
			} else {
				modeText = storyModeText;
			}
			graphics.setColor(16777215);
			// The marquee moves 2 px left per frame. Once its estimated end (the text length times
			// the width of one full-width glyph) is 20 px past the left edge, it restarts at the
			// right edge.
			graphics.drawString(modeText, textScroll, 211, 0);
			textScroll -= 2;
			if (textScroll + modeText.length() * smallFont.charWidth('国') < -20) {
				textScroll = screenWidth;
			}
			int x = (screenWidth - menuBackImage.getWidth()) / 2 - swordImage.getWidth() - 2;
			graphics.setClip(x, 296, swordImage.getWidth(), swordImage.getHeight() / 3);
			graphics.drawImage(swordImage, x, 296 - animTick % 9 / 3 * (swordImage.getHeight() / 3), 20);
			graphics.setClip(screenWidth - x - swordImage.getWidth(), 296, swordImage.getWidth(),
					swordImage.getHeight() / 3);
			drawMirrored(graphics, swordImage, screenWidth - x - swordImage.getWidth(),
					296 - animTick % 9 / 3 * (swordImage.getHeight() / 3), 20);
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.drawImage(menuBackImage, 120, 290, 17);
			graphics.drawImage(menuImages[selection], 120, 297, 17);
			return;
		}
		case 51: {
			int[] xs = { 18, 95, 171 };
			graphics.drawImage(backgroundImage, 0, 0, 0);
			// Carousel: the previous, selected and next portraits with wrap-around, so selection 0
			// shows 5, 0 and 1.
			graphics.drawImage(roleImages[selection - 1 < 0 ? 5 : selection - 1], xs[0], 63, 0);
			graphics.drawImage(roleImages[selection], xs[1], 63, 0);
			graphics.drawImage(roleImages[selection + 1 > 5 ? 0 : selection + 1], xs[2], 63, 0);
			String[] names = { "鲁智深", "戴宗", "李逵", "吴用", "花荣", "雷横" };
			int x = 90 - swordImage.getWidth() - 2;
			graphics.setClip(x, 167, swordImage.getWidth(), swordImage.getHeight() / 3);
			graphics.drawImage(swordImage, x, 167 - animTick % 9 / 3 * (swordImage.getHeight() / 3), 20);
			graphics.setClip(screenWidth - x - swordImage.getWidth(), 167, swordImage.getWidth(),
					swordImage.getHeight() / 3);
			drawMirrored(graphics, swordImage, screenWidth - x - swordImage.getWidth(),
					167 - animTick % 9 / 3 * (swordImage.getHeight() / 3), 20);
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.setColor(16777215);
			graphics.drawString(names[selection], 120, 161, 17);
			String s = roleText[selection];
			graphics.setColor(16777215);
			graphics.drawString(s, textScroll, 211, 0);
			textScroll -= 2;
			if (textScroll + s.length() * smallFont.charWidth('国') < -20) {
				textScroll = screenWidth;
			}
			graphics.drawString("请选择角色", 120, 280, 17);
			return;
		}
		case 52: {
			int[] xs = { 18, 95, 171 };
			graphics.drawImage(backgroundImage, 0, 0, 0);
			graphics.drawImage(roleImages[selection - 1 < 0 ? 5 : selection - 1], xs[0], 63, 0);
			graphics.drawImage(roleImages[selection], xs[1], 63, 0);
			graphics.drawImage(roleImages[selection + 1 > 5 ? 0 : selection + 1], xs[2], 63, 0);
			String[] names = { "鲁智深", "戴宗", "李逵", "吴用", "花荣", "雷横" };
			int x = 90 - swordImage.getWidth() - 2;
			graphics.setClip(x, 167, swordImage.getWidth(), swordImage.getHeight() / 3);
			graphics.drawImage(swordImage, x, 167 - animTick % 9 / 3 * (swordImage.getHeight() / 3), 20);
			graphics.setClip(screenWidth - x - swordImage.getWidth(), 167, swordImage.getWidth(),
					swordImage.getHeight() / 3);
			drawMirrored(graphics, swordImage, screenWidth - x - swordImage.getWidth(),
					167 - animTick % 9 / 3 * (swordImage.getHeight() / 3), 20);
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.setColor(16777215);
			graphics.drawString(names[selection], 120, 161, 17);
			String s;
			// A locked role shows a placeholder message and no prompt.
			if (level >= selection) {
				s = roleText[selection];
			} else {
				s = "角色未开启";
			}
			graphics.setColor(16777215);
			graphics.drawString(s, textScroll, 211, 0);
			textScroll -= 2;
			if (textScroll + s.length() * smallFont.charWidth('国') < -20) {
				textScroll = screenWidth;
			}
			if (level >= selection) {
				graphics.drawString("请选择角色", 120, 280, 17);
				return;
			}
			break;
		}
		case 56: {
			graphics.drawImage(backgroundImage, 0, 0, 0);
			graphics.setColor(16777215);
			graphics.drawString("突围成功!", 120, 160, 17);
			String[] names = { "鲁智深", "戴宗", "李逵", "吴用", "花荣", "雷横" };
			// level has just been raised, so names[level] is the role that has just opened.
			graphics.drawString("角色" + names[level] + "已开启！", 120, 185, 17);
			return;
		}
		case 65: {
			graphics.drawImage(coverImage, 0, 0, 20);
			int width = screenWidth;
			int height = screenHeight - 40;
			byte sent = scoreRange.sentCount;
			byte limit = scoreRange.maxCount;
			Object[] lines = null;
			dialogOffsetB--;
			dialogOffsetA--;
			Renderer.drawFrame(graphics, backgroundColor, 0, 20, width, height);
			graphics.setClip(0, 20, width, height - 20 - smallFont.getHeight());
			graphics.setColor(16777215);
			for (int i = 0; i < lines.length; i++) {
				graphics.drawString((String) lines[i], screenWidth / 2, 22 + scrollY + i * fontHeight, 17);
			}
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.drawString("确定", 0, height + 20, 36);
			graphics.drawString("返回", width, height + 20, 40);
			graphics.setColor(16777215);
			graphics.drawString(sent + "/" + limit, width >> 1, height + 20 - fontHeight, 17);
			return;
		}
		case 66:
			// Send succeeded: key 16 starts the intro text the same way as the title's first item,
			// but keeps the current music.
			smsPending = false;
			graphics.drawImage(coverImage, 0, 0, 20);
			Renderer.drawFrame(graphics, backgroundColor, 0, 20, screenWidth, screenHeight - 40);
			graphics.setColor(-1);
			graphics.drawString("发送成功", screenWidth / 2, screenHeight / 2 - 10, 17);
			graphics.drawString("确定", screenWidth, screenHeight - 20, 40);
			if (keyState[16] >= 1) {
				wrappedLines = splitLines(introText, 235, bodyFont, '\n');
				textOffset = 300;
				state = 111;
				setScene(1);
			}
			clearKeys();
			return;
		case 67:
			// Send failed: key 15 retries on the SMS screen, and key 16 returns to the title.
			smsPending = false;
			graphics.drawImage(coverImage, 0, 0, 20);
			Renderer.drawFrame(graphics, backgroundColor, 0, 20, screenWidth, screenHeight - 40);
			graphics.setColor(-1);
			graphics.drawString("发送失败，是否重试？", screenWidth / 2, screenHeight / 2 - 10, 17);
			graphics.drawString("是", 0, screenHeight - 20, 36);
			graphics.drawString("否", screenWidth, screenHeight - 20, 40);
			if (keyState[15] >= 1) {
				state = 65;
			} else if (keyState[16] >= 1) {
				state = 2;
			}
			clearKeys();
			return;
		case 76:
			// Return-to-title confirmation: key 15 sets returnToMenu and enters state 53, whose
			// setScene(3) calls then run the return sequence. Key 16 reopens the in-game menu.
			graphics.setColor(1);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			graphics.setColor(-1);
			graphics.drawString("是否返回主菜单？", screenWidth / 2, screenHeight / 2 - 15, 17);
			graphics.drawString("是", 0, screenHeight, 36);
			graphics.drawString("否", screenWidth, screenHeight, 40);
			if (keyState[15] >= 1) {
				returnToMenu = true;
				state = 53;
			} else if (keyState[16] >= 1) {
				state = 7;
			}
			clearKeys();
			return;
		// Pause screen, entered from a round or from hideNotify. Key 16 restores pausedState and
		// restarts the music when volume is not 0.
		case 98:
			graphics.setColor(1);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			if (backgroundImage == null) {
				try {
					backgroundImage = Image.createImage("/b3.png");
				} catch (Exception e) {
				}
			}
			graphics.drawImage(backgroundImage, 0, 0, 20);
			Renderer.drawFrame(graphics, backgroundColor, 0, 0, screenWidth, screenHeight);
			graphics.setColor(-1);
			graphics.drawString("暂停", screenWidth / 2, screenHeight / 2 - 9, 17);
			graphics.drawString("返回", screenWidth, screenHeight, 40);
			if (keyState[16] >= 1) {
				state = pausedState;
				if (volume != 0) {
					music.play();
				}
			}
			clearKeys();
			return;
		case 99: {
			// Volume screen shown after the logos: left and right work as in state 10, and key 15
			// begins the startup load (state 0).
			if (backgroundImage == null) {
				try {
					backgroundImage = Image.createImage("/b3.png");
					musicOnImage = Image.createImage("/music1.png");
					musicOffImage = Image.createImage("/music2.png");
				} catch (Exception e) {
				}
			}
			graphics.drawImage(backgroundImage, 0, 0, 20);
			int x = (screenWidth - musicOnImage.getWidth()) / 2;
			int y = screenHeight / 2 - 50;
			graphics.drawImage(musicOnImage, x, y, 20);
			graphics.setClip(x, y, 12 + (volume / 10 << 4), screenHeight);
			graphics.drawImage(musicOffImage, x, y, 20);
			drawSoftKeys(graphics, true, false);
			if (keyState[15] >= 1) {
				state = 0;
			} else if (keyState[2] >= 1) {
				if (volume > 0) {
					setVolume(volume -= 10);
					if (volume == 0) {
						music.pause();
					}
				}
			} else if (keyState[3] >= 1 && volume < 60) {
				setVolume(volume += 10);
				if (volume == 10) {
					music.play();
				}
			}
			clearKeys();
			return;
		}
		case 100:
			// Top-ten list from the ranking store.
			graphics.drawImage(backgroundImage, 0, 0, 20);
			Renderer.drawFrame(graphics, backgroundColor, 0, 0, screenWidth, screenHeight);
			graphics.setFont(bodyFont);
			graphics.drawString("英雄榜", 120, 16, 17);
			graphics.setColor(255, 255, 255);
			for (int i = 0; i < rankingScores.length; i++) {
				graphics.drawString(Integer.toString(i + 1), 15, 30 + i * 15, 0);
				graphics.drawString(rankingNames[i], 40, 30 + i * 15, 0);
				graphics.drawString(Integer.toString(rankingScores[i]) + " 分", 125, 30 + i * 15, 0);
			}
			graphics.drawString("返回", 208, 298, 0);
			return;
		case 101:
			drawRanking(graphics);
			return;
		case 103:
			drawShop(graphics);
			return;
		case 104:
			graphics.drawImage(backgroundImage, 0, 0, 20);
			Renderer.drawFrame(graphics, backgroundColor, 0, 0, screenWidth, screenHeight);
			graphics.setFont(bodyFont);
			graphics.setColor(16777215);
			graphics.drawString("【帮助】", 120, 1, 17);
			graphics.setColor(16777215);
			// The help lines are clipped between the heading and the soft-key row, from y 26 to y
			// 294.
			graphics.setClip(0, 26, screenWidth, 268);
			for (int i = 0; i < wrappedLines.length; i++) {
				graphics.drawString(wrappedLines[i], screenWidth / 2, textOffset + i * lineHeight, 17);
			}
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.drawString("返回", screenWidth, screenHeight, 40);
			return;
		case 105: {
			backgroundImage = null;
			graphics.drawImage(backgroundImage, 0, 0, 20);
			Image missing = null;
			graphics.drawImage(missing, screenWidth - missing.getWidth() - 4, screenHeight - missing.getHeight() - 3, 20);
			return;
		}
		case 107:
			graphics.drawImage(backgroundImage, 0, 0, 20);
			Renderer.drawFrame(graphics, backgroundColor, 0, 0, screenWidth, screenHeight);
			graphics.setFont(bodyFont);
			graphics.setColor(16777215);
			for (int i = 0; i < wrappedLines.length; i++) {
				graphics.drawString(wrappedLines[i], screenWidth / 2, textOffset + i * lineHeight, 17);
			}
			graphics.drawString("返回", screenWidth, screenHeight, 40);
			return;
		case 108:
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.setColor(255, 255, 255);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			graphics.drawImage(backgroundImage, 0, 0, 20);
			graphics.setColor(0);
			graphics.setFont(bodyFont);
			graphics.setColor(16777215);
			graphics.drawString(selectedItemName, 120, 135, 17);
			graphics.drawString("需要" + shopPrice + "分", 120, 160, 17);
			graphics.drawString("确定购买吗?", 120, 185, 17);
			graphics.drawString("确定", 0, screenHeight, 36);
			graphics.drawString("返回", screenWidth, screenHeight, 40);
			return;
		case 109:
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.setColor(255, 255, 255);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			graphics.drawImage(backgroundImage, 0, 0, 20);
			graphics.setColor(16777215);
			graphics.setFont(bodyFont);
			graphics.drawString("恭喜购买成功", 120, 160, 17);
			graphics.drawString("返回", screenWidth, screenHeight, 40);
			return;
		case 111: {
			// Intro: the lines scroll up 2 px per frame, and once the whole block (lines times
			// font height) is above the top, phase 2 starts. Phase 0 draws the opening wipe each
			// frame until drawWipe reports that it is done, and then phase 1 leaves the text
			// alone. Phase 2 draws the closing wipe and, when it is done, loads scene 2 and opens
			// the mode choice.
			graphics.drawImage(backgroundImage, 0, 0, 20);
			graphics.setFont(bodyFont);
			int height = bodyFont.getHeight();
			graphics.setColor(255, 255, 255);
			graphics.setClip(0, 0, screenWidth, 295);
			for (int i = 0; i < wrappedLines.length; i++) {
				graphics.drawString(wrappedLines[i], 2, textOffset + i * height, 0);
			}
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.drawString("跳过", screenWidth, screenHeight, 40);
			textOffset -= 2;
			if (textOffset < -wrappedLines.length * height) {
				introPhase = 2;
			}
			if (introPhase == 0 && drawWipe(graphics, true)) {
				break;
			}
			if (introPhase == 0) {
				introPhase = 1;
			}
			if (introPhase == 2 && !drawWipe(graphics, false)) {
				introPhase = 0;
				setScene(2);
				textScroll = screenWidth;
				selection = 0;
				state = 50;
				return;
			}
			break;
		}
		case 151:
			// Exit confirmation; its keys are read in run.
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			graphics.setColor(-1);
			graphics.drawString("是否退出？", screenWidth >> 1, screenHeight >> 1, 17);
			graphics.drawString("否", screenWidth - 5, screenHeight - 30, 24);
			graphics.setColor(255, 0, 0);
			graphics.drawString("是", 5, screenHeight - 30, 0);
			return;
		case 152:
			// Exit page: an optional image, wrapped text and the key labels. Its keys are read in
			// run.
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			if (exitImage == null) {
				try {
					exitImage = Image.createImage("/logo/exit.png");
				} catch (Exception e) {
				}
			}
			if (exitImage != null) {
				graphics.drawImage(exitImage, screenWidth >> 1, screenHeight - exitImage.getHeight() >> 1, 17);
			}
			graphics.setColor(-1);
			drawLines(graphics, screenWidth, screenHeight,
					splitLines("更多精彩游戏\n尽在游戏频道\nwap.games.example",
							screenWidth - 20, smallFont, '\n'));
			graphics.drawString("退出", screenWidth - 2, screenHeight - 5, 40);
			graphics.setColor(255, 0, 0);
			graphics.drawString("确定", 2, screenHeight - 5, 36);
			return;
		case 154:
			// Prompt shown before leaving for the channel page; its keys are read in run.
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			graphics.setColor(-1);
			drawLines(graphics, screenWidth, screenHeight,
					splitLines("是否退出游戏\n并访问游戏频道？",
							screenWidth - 20, smallFont, '\n'));
			graphics.drawString("否", screenWidth - 2, screenHeight - 5, 40);
			graphics.setColor(255, 0, 0);
			graphics.drawString("是", 2, screenHeight - 5, 36);
			return;
		default:
			break;
		}
	}

	/**
	 * Logo screen on white. logoImages[i] is shown from frame i * logoFrames on, and after
	 * logoFrames * logoCount frames the logos are freed and the volume screen (99) follows. Anchor
	 * 0x11 is HCENTER | TOP, and every logo is placed using the first logo's height.
	 */
	private void drawLogo(Graphics g) {
		logoTick++;
		g.setColor(0xffffff);
		g.fillRect(0, 0, screenWidth, screenHeight);

		switch (logoCount) {
		case 1:
			g.drawImage(logoImages[0], screenWidth / 2,
					(screenHeight - logoImages[0].getHeight()) / 2, 0x11);
			break;

		case 2:
			if (logoTick < logoFrames) {
				g.drawImage(logoImages[0], screenWidth / 2,
						(screenHeight - logoImages[0].getHeight()) / 2, 0x11);
				break;
			}
			g.drawImage(logoImages[1], screenWidth / 2,
					(screenHeight - logoImages[0].getHeight()) / 2, 0x11);
			break;

		case 3:
			if (logoTick < logoFrames) {
				g.drawImage(logoImages[0], screenWidth / 2,
						(screenHeight - logoImages[0].getHeight()) / 2, 0x11);
				break;
			}
			if (logoTick < logoFrames << 1) {
				g.drawImage(logoImages[1], screenWidth / 2,
						(screenHeight - logoImages[0].getHeight()) / 2, 0x11);
				break;
			}
			g.drawImage(logoImages[2], screenWidth / 2,
					(screenHeight - logoImages[0].getHeight()) / 2, 0x11);
			break;

		default:
			break;
		}

		if (logoTick > logoFrames * logoCount) {
			logoImages = null;
			state = 99;
		}
	}

	/**
	 * Starts run on a new thread. running must already be non-zero, which is how the constructor
	 * leaves it.
	 */
	public final void startThread() {
		gameThread = new Thread(this);
		gameThread.start();
	}

	/**
	 * Bid panel: the player's portrait at panelX and panelY, the score bar below it, and the
	 * selection highlight taken from selectImage.
	 */
	private void drawBidPanel(Graphics g) {
		Image panelImage = playerImages[playerRole];
		int panelWidth = panelImage.getWidth();
		int panelHeight = panelImage.getHeight();

		g.setClip(panelX, panelY, panelWidth, panelHeight);
		g.drawImage(panelImage, panelX, panelY, 20);

		String[] buttons = new String[] { "3分", "2分", "1分", "不叫" };

		g.setClip(0, 0, screenWidth, screenHeight);
		g.drawImage(scoreImage, panelX + (panelWidth - 100) / 2, panelY
				+ panelHeight, 20);
		// selectImage holds four button highlights side by side. A clip one quarter wide at slot i
		// shows highlight i while the image stays at the bar's origin; with a 96 px image, slot
		// 2's clip starts 50 px right of the bar's x.
		for (int i = 0; i < buttons.length + 1; i++) {
			if (i == bidCursor) {
				g.setClip(
						panelX + (panelWidth - 100) / 2
								+ (selectImage.getWidth() / 4) * i + 2,
						panelY + panelHeight + 5,
						selectImage.getWidth() / 4, selectImage.getHeight());
				g.drawImage(selectImage,
						panelX + (panelWidth - 100) / 2 + 2,
						panelY + panelHeight + 5, 20);
			}
		}
	}

	/**
	 * Speech box: the frame is 65 px tall plus one small-font line for each lineCount above 5. The
	 * portrait sits at (20, 7), and the text is wrapped at 160 px, breaking at '|', and drawn from
	 * x 72.
	 */
	private void drawTextBox(Graphics g, int role, String text) {
		Image portrait = roleImages[role];

		if (lineCount <= 5) {
			drawFrame(g, 0, 0, screenWidth, 65);
		} else {
			drawFrame(g, 0, 0, screenWidth, 65
					+ (lineCount - 5) * smallFont.getHeight());
		}

		g.drawImage(portrait, 20, 7, 0);

		wrappedLines = splitLines(text, 160, bodyFont, '|');

		g.setColor(16777215);
		for (int i = 0; i < wrappedLines.length; i++) {
			g.drawString(wrappedLines[i], 72, 5 + i * lineHeight, 0);
		}
	}

	private void drawFrame(Graphics g, int startX, int startY, int width,
			int height) {
		// Frame across the full 240 px width at the given height: five nested fills, each 1 px
		// smaller on every side, and then the corner ornament four times.
		g.setFont(smallFont);
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, height);
		g.setColor(9211788);
		g.fillRect(1, 1, 238, height - 2);
		g.setColor(0);
		g.fillRect(2, 2, 236, height - 4);
		g.setColor(5923423);
		g.fillRect(3, 3, 234, height - 6);
		g.setColor(2114109);
		g.fillRect(4, 4, 232, height - 8);

		g.drawImage(listImage, 0, 0, 0);
		drawMirrored(g, listImage, screenWidth, 0, 24);
		// The bottom corners use DirectGraphics rotation: 90 degrees with the BOTTOM | LEFT anchor
		// (36), and 180 degrees with BOTTOM | RIGHT (40).
		DirectGraphics bottomLeft = DirectUtils.getDirectGraphics(g);
		bottomLeft.drawImage(listImage, 0, height, 36, 90);
		DirectGraphics bottomRight = DirectUtils.getDirectGraphics(g);
		bottomRight.drawImage(listImage, screenWidth, height, 40, 180);
	}

	// draws the image mirrored horizontally
	private static void drawMirrored(Graphics g, Image img, int x, int y,
			int anchor) {
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		// 8192 is DirectGraphics.FLIP_HORIZONTAL.
		dg.drawImage(img, x, y, anchor, 8192);
	}

	/**
	 * Normalises a raw key code in three passes. A game action of UP, DOWN, LEFT or RIGHT becomes
	 * -1, -2, -3 or -4. Codes 5/20, 6/21 and 7/22 become -5, -6 and -7. For '#', '*' and '0'..'9',
	 * a second code per key is folded onto the standard one. The last pass reads the original code
	 * and so overrides the first: a device that reports UP for '2' ends with 50, which keyPressed
	 * treats like -1.
	 */
	private int mapKey(int keyCodeIn) {
		this.keyCode = Math.abs(keyCodeIn);
		int originalKeyCode = this.keyCode;

		try {
			// getGameAction gets the signed code, while the later passes use its absolute value,
			// so a key reported as -5 and one reported as 5 both end as -5.
			switch (getGameAction(keyCodeIn)) {
			case Canvas.UP:
				this.keyCode = -1;
				break;
			case Canvas.LEFT:
				this.keyCode = -3;
				break;
			case Canvas.RIGHT:
				this.keyCode = -4;
				break;
			case Canvas.DOWN:
				this.keyCode = -2;
				break;
			default:
				break;
			}
		} catch (Exception e) {
		}

		switch (this.keyCode) {
		case 5:
		case 20:
			this.keyCode = -5;
			break;
		case 6:
		case 21:
			this.keyCode = -6;
			break;
		case 7:
		case 22:
			this.keyCode = -7;
			break;
		default:
			break;
		}

		switch (originalKeyCode) {
		case 35:
		case 106:
			this.keyCode = 35;
			break;
		case 42:
		case 117:
			this.keyCode = 42;
			break;
		case 48:
		case 109:
			this.keyCode = 48;
			break;
		case 49:
		case 114:
			this.keyCode = 49;
			break;
		case 50:
		case 116:
			this.keyCode = 50;
			break;
		case 51:
		case 121:
			this.keyCode = 51;
			break;
		case 52:
		case 102:
			this.keyCode = 52;
			break;
		case 53:
		case 103:
			this.keyCode = 53;
			break;
		case 54:
		case 104:
			this.keyCode = 54;
			break;
		case 55:
		case 118:
			this.keyCode = 55;
			break;
		case 56:
		case 98:
			this.keyCode = 56;
			break;
		case 57:
		case 110:
			this.keyCode = 57;
			break;
		default:
			break;
		}

		return this.keyCode;
	}

	public final void keyPressed(int keyCodeIn) {
		// Maps the key and sets its keyState slot to 1. In state 65, up and down also scroll the
		// list by one small-font line; down scrolls only while scrollY is above -(lineCount *
		// lineHeight - screenHeight / 2).
		int mapped = mapKey(keyCodeIn);
		if (state == 65) {
			if ((intsEqual(mapped, -1) || intsEqual(mapped, 50)) && scrollY < 0) {
				scrollY += Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
			}
			if ((intsEqual(mapped, -2) || intsEqual(mapped, 56))
					&& scrollY > -(lineCount * Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
							Font.SIZE_SMALL).getHeight() - screenHeight / 2)) {
				scrollY -= Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
			}
		}

		int index = -1;

		// Codes without a slot, such as '1' (49), are ignored.
		switch (mapped) {
		case -7:
			index = 16;
			break;
		case -6:
			index = 15;
			break;
		case -5:
		case 53:
			index = 4;
			break;
		case -4:
		case 54:
			index = 3;
			break;
		case -3:
		case 52:
			index = 2;
			break;
		case -2:
		case 56:
			index = 1;
			break;
		case -1:
		case 50:
			index = 0;
			break;
		case 35:
			index = 17;
			break;
		case 42:
			index = 18;
			break;
		case 48:
			index = 5;
			break;
		case 51:
			index = 6;
			break;
		case 55:
			index = 9;
			break;
		case 57:
			index = 7;
			break;
		default:
			break;
		}

		if (index != -1) {
			keyState[index] = 1;
		}
	}

	/**
	 * Clears every seat for a new round and resets the bids to -1, the cursors, the round fields
	 * and the item choice. Then it lets CardRules reset and deal, sorts the player's hand, and
	 * starts at the shuffle message (subState 8).
	 */
	private void resetGame() {
		try {
			for (int i = 0; i < 3; i++) {
				seats[i].tileIds.removeAllElements();
				seats[i].tileSuits.removeAllElements();

				for (int j = 0; j < seats[i].tileGroups.length; j++) {
					seats[i].tileGroups[j] = new Vector();
				}

				for (int j = 0; j < seats[i].straights.length; j++) {
					seats[i].straights[j] = new Vector();
				}

				for (int j = 0; j < seats[i].sequences.length; j++) {
					seats[i].sequences[j] = new Vector();
				}

				for (int j = 0; j < seats[i].shortSequences.length; j++) {
					seats[i].shortSequences[j] = new Vector();
				}
				seats[i].marked.removeAllElements();
				seats[i].topTiles.removeAllElements();
				seats[i].topSuits.removeAllElements();
				seats[i].extras.removeAllElements();
				seats[i].bid = -1;
				seats[i].cursor = 17;
			}
			itemType = -1;
			CardRules.reset();
			CardRules.deal(1);
			CardRules.deal(2);
			CardRules.sortCards(seats[0]);
			payFlag = 0;
			bidSeat = -1;
			currentSeat = -1;
			lastSeat = -1;
			bidCursor = 0;
			lastHand = new Hand(0, 0, 0);
			winnerSeat = -1;
			bidValue = 0;
			multiplier = 1;
			state = 3;
			subState = 8;
		} catch (Exception e) {
			e.printStackTrace();
		}
		textScroll = 0;
	}

	/**
	 * Receives the raw code, not the mapped one. Releasing any listed code clears every slot, so a
	 * press counts until any such release.
	 */
	public final void keyReleased(int keyCode) {
		int index = -1;
		switch (keyCode) {
		case -7:
			index = 15;
			break;
		case -6:
			index = 16;
			break;
		case -5:
			index = 4;
			break;
		case -4:
			index = 3;
			break;
		case -3:
			index = 2;
			break;
		case -2:
			index = 1;
			break;
		case -1:
			index = 0;
			break;
		case 35:
			index = 17;
			break;
		case 42:
			index = 18;
			break;
		case 48:
			index = 5;
			break;
		case 49:
			index = 8;
			break;
		case 50:
			index = 10;
			break;
		case 51:
			index = 6;
			break;
		case 52:
			index = 12;
			break;
		case 53:
			index = 14;
			break;
		case 54:
			index = 13;
			break;
		case 55:
			index = 9;
			break;
		case 56:
			index = 11;
			break;
		case 57:
			index = 7;
			break;
		default:
			break;
		}
		if (index != -1) {
			clearKeys();
		}
	}

	static void clearKeys() {
		for (int i = 0; i < 19; i++) {
			keyState[i] = 0;
			keyBuffer[i] = 0;
		}
	}

	/**
	 * A missing image gives a blank 2x2 image instead of null, so callers can use getWidth without
	 * a null check.
	 */
	private static Image loadImage(String name) {
		try {
			return Image.createImage(name);
		} catch (Exception e) {
			e.printStackTrace();
			return Image.createImage(2, 2);
		}
	}

	/**
	 * Called when the canvas is hidden. Unless an SMS send is pending or the game is already
	 * paused, the state is saved and the pause screen (98) is shown; the music pauses when volume
	 * is not 0.
	 */
	protected final void hideNotify() {
		if (!smsPending && state != 98) {
			pausedState = state;
			state = 98;
			if (volume != 0) {
				music.pause();
			}
		}
		clearKeys();
	}

	/**
	 * Shop page: the selected item's name, icon and description (wrapped at 200 px) in the header
	 * frame, the other items greyed out in a list clipped to y 80..180, and the animated cursor.
	 */
	private void drawShop(Graphics g) {
		drawFrame(g, 0, 0, screenWidth, 73);
		g.setColor(0xfb, 0xef, 0xb0);
		g.setFont(smallFont);
		for (int i = 0; i < shopItemNames.length; i++) {
			if (i == shopIndex) {
				g.drawString(shopItemNames[i], 71, shopY + i * shopRowHeight,
						0x14);
				g.drawImage(itemImages[i], 41, shopY + i * shopRowHeight, 0x14);
				g.setFont(bodyFont);
				String s = shopItemDescriptions[i];
				// A timed item that is still running after a repeated press shows the in-use
				// notice instead of its description.
				if (i > 2 && i < 6 && ((itemCounts[3] > 0)
						&& (itemTimers[3]) > 1 && (shopIndex == 3)
						|| ((itemCounts[4] > 0) && (itemTimers[4]) > 1 && (shopIndex == 4)) || ((itemCounts[5] > 0)
						&& (itemTimers[5]) > 1 && (shopIndex == 5)))) {
					s = "当前此神器已在使用中，不能重复购买！";
				}
				Vector r = wrapText(s, bodyFont, 200, "");
				for (int j = 0; j < r.size(); j++) {
					g.drawString(((String) r.elementAt(j)), 10, 3 + lineHeight
							* j, 0x14);
				}
			}
		}
		g.setClip(0, 80, screenWidth, 100);
		g.setFont(bodyFont);
		for (int i = 0; i < shopItemNames.length; i++) {
			if (i != shopIndex) {
				g.setColor(194, 192, 184);
				g.drawString(shopItemNames[i], 71, shopY + i * shopRowHeight,
						0x14);
				g.drawImage(itemImages[i], 41, shopY + i * shopRowHeight, 0x14);
			}
		}
		g.setFont(bodyFont);
		// The cursor image is a horizontal strip of three frames. The clip shows one frame, and
		// the strip shifts left by frame * width / 3.
		g.setClip(131, 85 + 20 * shopCursor, cursorImage.getWidth() / 3,
				cursorImage.getHeight());
		g.drawImage(cursorImage, 131
				- animTick % 9 / 3 * (cursorImage.getWidth() / 3),
				85 + shopRowHeight * shopCursor, 0x14);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.drawString("购买", 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString("返回", screenWidth, screenHeight, Graphics.BOTTOM
				| Graphics.RIGHT);
	}

	private void drawGameMenu(Graphics g) {
		// Four menu rows centred vertically with startY = (320 - 4 * itemHeight) / 2; a 30 px
		// backing gives itemHeight 35 and startY 90.
		g.drawImage(backgroundImage, 0, 0, 20);
		int itemHeight = 5 + menuBackImage.getHeight();
		int startY = (screenHeight - (itemHeight << 2)) / 2;
		for (int i = 0; i < 4; i++) {
			g.drawImage(menuBackImage, 120, startY + i * itemHeight, 17);
			g.drawImage(menuImages[i], 120, startY + 6 + i * itemHeight, 17);
		}
		g.setClip(screenWidth - (screenWidth - menuBackImage.getWidth()) / 2 + 10, startY
				+ menuIndex * itemHeight + 5, cursorImage.getWidth() / 3,
				cursorImage.getHeight());
		g.drawImage(cursorImage, screenWidth - (screenWidth - menuBackImage.getWidth()) / 2
				+ 10 - animTick % 9 / 3 * (cursorImage.getWidth() / 3),
				startY + menuIndex * itemHeight + 5, 0);
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Item panel: the selected item is bright with its count, the animated cursor and the use
	 * label when its stock is positive, and its help is wrapped at 224 px from y 98; the other
	 * items are greyed out.
	 */
	private void drawItems(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setFont(bodyFont);
		drawFrame(g, 0, 0, screenWidth, 90);

		g.setColor(0xfb, 0xef, 0xb0);
		for (int i = 0; i < itemNames.length; i++) {
			if (i == itemIndex) {
				g.drawString(itemNames[i], 43, 18 + i * 20, 0x14);
				g.drawString(Integer.toString(itemCounts[i]) + "", 158,
						18 + i * 20, 0x14);
				g.drawImage(itemImages[i], 18, 18 + i * 20, 0x14);
				g.setClip(145, 25 + 20 * itemIndex, 20, 20);
				g.drawImage(cursorImage, 145 - animTick % 9 / 3 * 20,
						25 + shopRowHeight * itemIndex, 0x14);
				g.setClip(0, 0, screenWidth, screenHeight);
				if (itemCounts[i] > 0) {
					g.setColor(194, 192, 184);
					g.drawString("使用", 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
					g.setColor(0xfb, 0xef, 0xb0);
				}
				g.setFont(bodyFont);
				wrappedLines = splitLines(itemHelpTexts[i], 224, bodyFont,
						'\n');
				for (int j = 0; j < wrappedLines.length; j++) {
					g.drawString(wrappedLines[j], 2, 98 + j * lineHeight, 0);
				}
			}
		}
		g.setClip(0, 0, screenWidth, screenHeight);
		for (int i = 0; i < itemNames.length; i++) {
			if (i != itemIndex) {
				g.setColor(194, 192, 184);
				g.drawString(itemNames[i], 43, 18 + i * 20, 0x14);
				g.drawString(Integer.toString(itemCounts[i]) + "", 158,
						18 + i * 20, 0x14);
				g.drawImage(itemImages[i], 18, 18 + i * 20, 0x14);
			}
		}

		g.drawString("返回", screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	// wraps text at 200 pixels, breaking after one of the separator characters when given
	private static Vector wrapText(String text, Font chosenFont, int width,
			String separator) {
		Vector lines = new Vector();
		String rest = text;
		int maxChars = 1;
		try {
			while (!rest.equals("")) {
				int cut;
				// An indexOf of 0 keeps cut at 0 and skips the search, which gives an empty line
				// before the newline is stripped.
				if ((cut = rest.indexOf("\n")) > 0
						&& chosenFont.stringWidth(rest.substring(0, cut - 1)) >= 200) {
					cut = -1;
				}
				search: {
					if (cut == -1) {
						if (maxChars > rest.length()) {
							cut = rest.length();
						} else {
							cut = maxChars;
							// direction is -1 when the starting prefix is too wide and +1
							// otherwise. The loop also stops at the end of the text.
							int direction = chosenFont.stringWidth(rest.substring(0, cut)) > 200 ? -1 : 1;
							if (cut < rest.length()) {
								while ((chosenFont.stringWidth(rest.substring(0, cut)) > 200
										|| chosenFont.stringWidth(rest.substring(0, cut + 1)) <= 200)
										&& (cut += direction) != rest.length()) {
								}
							}
						}
						if (!separator.equals("")) {
							int fallback = cut;
							if (cut < rest.length()) {
								do {
									if (separator.indexOf(rest.substring(cut - 1, cut)) != -1) {
										break search;
									}
								} while (--cut != 0);
								cut = fallback;
							}
						}
					}
				}
				maxChars = cut;
				lines.addElement(rest.substring(0, cut));
				if (cut == rest.length()) {
					rest = "";
					continue;
				}
				rest = rest.substring(cut);
				if (rest.substring(0, 1).equals("\n")) {
					rest = rest.substring(1);
				}
			}
		} catch (Exception e) {
		}
		return lines;
	}
}
