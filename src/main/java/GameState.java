/*
 * Tracks the player's run. reset seeds the starting stats and places the hero and the rival on the
 * controller's shared path, and advanceHero and advanceRival step them along it. The equip, jewel,
 * buff, reward and level-up methods each adjust the same public stat fields. load reads the item
 * tables and then the enemy table from one stream, calling loadTables first so both share one
 * stream order. saveState copies the stats into SaveStore's 72-byte buffer and commits it, and
 * loadState reads them back, so the array tables must already exist. render draws the fields as a
 * status screen through the controller's drawing helpers.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Holds the player's stats, equipment and item counts, the tables read by loadTables and load, and
 * the positions of two walkers on the shared path (game.pathX / game.pathY). Stat fields persist
 * through saveState and loadState via SaveStore keys.
 */
public class GameState {
    /**
     * Sixteen characters forming eight two-character labels; render takes label i with
     * drawSubstring(labels, i * 2, 2, ...), so each label must stay exactly two characters wide.
     */
    private String labels = "\u7b49\u7ea7\u751f\u547d\u94f6\u4e24\u7cbe\u529b\u6587\u91c7\u81ea\u4fe1\u7ecf\u4e66\u670d\u9970";
    public GameController game;
    /**
     * Rival tile coordinates, copied from game.pathX/pathY at rivalIndex by reset and
     * advanceRival; those two also set rivalDir to a facing in 0..3, and advanceRival cycles
     * rivalStep through 0..3.
     */
    public int rivalX;
    public int rivalY;
    public int rivalDir;
    public int rivalStep;
    /**
     * Hero counterparts of the rival fields, kept in step with heroIndex by reset and advanceHero,
     * and set directly by enterStage and loadState.
     */
    public int heroX;
    public int heroY;
    public int heroDir;
    public int heroStep;
    public int level;
    public int maxHp;
    public int hp;
    public int maxMp;
    public int mp;
    public int attack;
    public int defense;
    public int gold;
    /**
     * Experience toward the next level; checkLevelUp spends it in multiples of level * 10, and
     * render shows it against that same threshold.
     */
    public int exp;
    /**
     * 0 means nothing equipped; otherwise a 1-based index into weaponBonuses and into render's six
     * four-character name slots. armorIndex follows the same rule with armorBonuses.
     */
    public int weaponIndex;
    public int armorIndex;
    public int bonus;
    public int laps;
    public int[] skillCosts = new int[]{
        5, 10, 15, 20
    };
    /**
     * Starts at 0 here. reset sets it to 1, and checkLevelUp adds one each time the new level
     * equals 5, 10 or 15.
     */
    public int milestones = 0;
    public int winCount = 0;
    public SaveStore saveStore;
    /**
     * Enemy table filled by load; every enemy array has enemyCount entries, and collectReward
     * reads them at enemyIndex.
     */
    public int enemyCount;
    public short[] enemyHps;
    public byte[] enemyAttacks;
    public byte[] enemyDefenses;
    public byte[] enemyTiers;
    public byte[] enemyCosts;
    public byte[] enemyGold;
    public byte[] enemyExp;
    public byte[] enemyFlags;
    public byte[] enemyWeights;
    /**
     * Selects the branch taken by handleAction; values outside 0..18 do nothing.
     */
    public int actionType;
    /**
     * Results of the latest collectReward (goldGain, expGain) and checkLevelUp (levelsGained and
     * the four stat gains), still held after the call returns.
     */
    public int goldGain;
    public int expGain;
    public int levelsGained;
    public int hpGain;
    public int mpGain;
    public int attackGain;
    public int defenseGain;
    /**
     * One running total per index passed to giveJewel as girl, each the sum of the prices of the
     * jewels given; the length 4 matches the element count of SaveStore.gifts.
     */
    public int[] giftTotals;
    public int weaponCount;
    public short[] weaponPrices;
    public short[] weaponBonuses;
    public int armorCount;
    public short[] armorPrices;
    public short[] armorBonuses;
    public int jewelCount;
    public short[] jewelPrices;
    /**
     * How many of each jewel the player holds, parallel to jewelPrices; addJewel raises a count
     * and giveJewel lowers it.
     */
    public short[] jewelCounts;
    public int buffCount;
    public short[] buffValues;
    public short[] buffDurations;
    /**
     * Remaining uses of each buff, parallel to buffValues; useBuff spends one per call and reset
     * grants one each of the first three.
     */
    public short[] buffUses;
    public int enemyIndex;
    /**
     * Both walkers index the same path. reset puts the hero at 0 and the rival at 79, so
     * the path must have more than 79 entries.
     */
    public int heroIndex = 0;
    public int rivalIndex = 79;

    /**
     * Creating the SaveStore here reads or creates the persisted record at once. The table arrays
     * stay null until loadTables runs.
     */
    public GameState(GameController controller) {
        this.game = controller;
        this.saveStore = new SaveStore();
        this.giftTotals = new int[4];
    }

    /**
     * Draws the status screen over the full 176x208 canvas.
     */
    public void render(Graphics g) {
        game.drawRoundBox(g, 0, 0, 176, 208);
        int x = 5;
        int w = 28;
        // Works out to 106, so the right-hand labels at x 83 get their values at x 111.
        int rightColumn = w + 88 - 10;
        int y = 5;
        g.setColor(0);
        g.drawSubstring(labels, 0, 2, x, y, Graphics.TOP | Graphics.LEFT);
        g.drawSubstring(labels, 2, 2, x, y + 14 + 1, Graphics.TOP | Graphics.LEFT);
        g.drawString("\u7ecf\u9a8c", x, y + 28 + 2, Graphics.TOP | Graphics.LEFT);
        // Rows 2..5 alternate columns and pair up on one y: row 2 at (5, 50), row 3 at (83, 50),
        // row 4 at (5, 65) and row 5 at (83, 65), the rows where gold, mp, attack and defense are
        // drawn below.
        for (int row = 2; row < 6; row++) {
            int rx = row % 2 * 78 + x;
            g.drawSubstring(labels, row * 2, 2, rx, ((row >> 1) + 2) * 15 + y, Graphics.TOP | Graphics.LEFT);
        }
        // Labels 6 and 7 sit at y 118 and 133, the rows of the weapon and armor names.
        for (int row = 6; row < 8; row++) {
            g.drawSubstring(labels, row * 2, 2, x, 118 + (row - 6) * 15, Graphics.TOP | Graphics.LEFT);
        }
        int lineY = y;
        g.drawString(level + "", x + w, lineY, Graphics.TOP | Graphics.LEFT);
        lineY += 15;
        g.drawString(hp + "/" + maxHp, x + w, lineY, Graphics.TOP | Graphics.LEFT);
        lineY += 15;
        g.drawString(exp + "/" + level * 10, x + w, lineY, Graphics.TOP | Graphics.LEFT);
        lineY += 15;
        g.drawString(gold + "", x + w, lineY, Graphics.TOP | Graphics.LEFT);
        g.drawString(mp + "/" + maxMp, x + rightColumn, lineY, Graphics.TOP | Graphics.LEFT);
        lineY += 15;
        g.drawString(attack + "", x + w, lineY, Graphics.TOP | Graphics.LEFT);
        g.drawString(defense + "", x + rightColumn, lineY, Graphics.TOP | Graphics.LEFT);
        lineY += 15;
        lineY += 15;
        int drawY = 118;
        int drawX = 28;
        if (this.weaponIndex > 0) {
            // The name string holds six four-character slots padded with spaces, so weaponIndex
            // must be 1..6 and picks characters (index - 1) * 4 onward.
            g.drawSubstring("\u4e09\u5b57\u7ecf \u5c1a\u4e66  \u8bba\u8bed  \u53f2\u8bb0  \u897f\u53a2\u8bb0 \u795e\u96d5\u4fa0\u4fa3",
                    (this.weaponIndex - 1) * 4, 4, x + drawX, drawY, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawString("\u672a\u88c5\u5907", x + drawX, drawY, Graphics.TOP | Graphics.LEFT);
        }
        if (this.armorIndex > 0) {
            // Same six-slot layout for armorIndex 1..6.
            g.drawSubstring("\u5e03\u8863  \u9526\u888d  \u8c82\u88d8  \u8f6f\u7532  \u9f99\u7eb9\u62ab\u98ce\u7384\u6b66\u6218\u888d",
                    (this.armorIndex - 1) * 4, 4, x + drawX, drawY + 15, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawString("\u672a\u88c5\u5907", x + drawX, drawY + 15, Graphics.TOP | Graphics.LEFT);
        }
        game.drawCaption(g, "\u8fd4\u56de", 0);
    }

    /**
     * Only upgrades: an index not above weaponIndex returns false and changes nothing. Otherwise
     * attack swaps the old bonus for the new one. For example, moving from weapon 2 with bonus 5
     * to weapon 4 with bonus 12 adds 7. The index is 1-based, so it must be 1..weaponCount.
     */
    public boolean equipWeapon(int index) {
        if (index > this.weaponIndex) {
            int oldBonus = weaponIndex == 0 ? 0 : this.weaponBonuses[weaponIndex - 1];
            this.weaponIndex = index;
            int newBonus = this.weaponBonuses[index - 1];
            this.attack += newBonus - oldBonus;
            return true;
        }
        return false;
    }

    /**
     * Same rule as equipWeapon, applied to defense through armorBonuses.
     */
    public boolean equipArmor(int index) {
        if (index > this.armorIndex) {
            int oldBonus = armorIndex == 0 ? 0 : this.armorBonuses[armorIndex - 1];
            this.armorIndex = index;
            int newBonus = this.armorBonuses[index - 1];
            this.defense += newBonus - oldBonus;
            return true;
        }
        return false;
    }

    /**
     * Has no upper bound and always returns true. index must be below jewelCount.
     */
    public boolean addJewel(int index) {
        this.jewelCounts[index]++;
        return true;
    }

    /**
     * Restores the starting values; the path tables in game and the buff, jewel and gift arrays
     * must already exist.
     */
    public void reset() {
        int initialHp = 60;
        int initialMp = 20;
        int initialLevel = 1;
        int initialAttack = 20;
        int initialDefense = 5;
        this.maxHp = initialHp;
        this.hp = initialHp;
        this.maxMp = initialMp;
        this.mp = initialMp;
        this.level = initialLevel;
        this.attack = initialAttack;
        this.defense = initialDefense;
        this.heroIndex = 0;
        this.rivalIndex = 79;
        this.heroDir = 3;
        this.rivalDir = 0;
        for (int i = 0; i < 4; i++) {
            this.giftTotals[i] = 0;
        }
        // Coordinates come from the path, so they are read only after both indices are set.
        this.heroX = this.game.pathX[this.heroIndex];
        this.heroY = this.game.pathY[this.heroIndex];
        this.rivalX = this.game.pathX[this.rivalIndex];
        this.rivalY = this.game.pathY[this.rivalIndex];
        this.gold = 100;
        this.heroStep = 0;
        this.winCount = 0;
        this.laps = 0;
        this.exp = 0;
        this.bonus = 0;
        // Every use is cleared before the first three are set to 1, so buffCount must be at least
        // 3; in the opposite order the loop would wipe those grants.
        for (int i = 0; i < this.buffCount; i++) {
            this.buffUses[i] = 0;
        }
        for (int i = 0; i < this.jewelCount; i++) {
            this.jewelCounts[i] = 0;
        }
        for (int i = 0; i < 4; i++) {
            this.giftTotals[i] = 0;
        }
        this.buffUses[0] = 1;
        this.buffUses[1] = 1;
        this.buffUses[2] = 1;
        this.weaponIndex = 0;
        this.armorIndex = 0;
        this.milestones = 1;
        this.game.world.centerCamera();
    }

    /**
     * Stream order is the loadTables section, then the enemy count, then per enemy one short
     * (enemyHps) and eight bytes in the order assigned below. The count is a signed byte, so it
     * must be 0..127. A read error stops the loop and leaves the remaining entries at zero.
     */
    public void load(DataInputStream in) {
        this.loadTables(in);
        try {
            this.enemyCount = in.readByte();
            this.enemyHps = new short[this.enemyCount];
            this.enemyAttacks = new byte[this.enemyCount];
            this.enemyDefenses = new byte[this.enemyCount];
            this.enemyTiers = new byte[this.enemyCount];
            this.enemyCosts = new byte[this.enemyCount];
            this.enemyGold = new byte[this.enemyCount];
            this.enemyExp = new byte[this.enemyCount];
            this.enemyWeights = new byte[this.enemyCount];
            this.enemyFlags = new byte[this.enemyCount];
            for (int i = 0; i < this.enemyCount; i++) {
                this.enemyHps[i] = in.readShort();
                this.enemyAttacks[i] = in.readByte();
                this.enemyDefenses[i] = in.readByte();
                this.enemyTiers[i] = in.readByte();
                this.enemyCosts[i] = in.readByte();
                this.enemyGold[i] = in.readByte();
                this.enemyExp[i] = in.readByte();
                this.enemyWeights[i] = in.readByte();
                this.enemyFlags[i] = in.readByte();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Cases 0 and 6..17 return the world to state 0. Cases 1, 4 and 5 grant 100 gold, 10 gold or
     * one attack, then switch the world to state 27, as cases 2 and 3 do directly. Case 18 asks
     * the controller for state 18 before returning the world to state 0.
     */
    public void handleAction() {
        switch (this.actionType) {
            case 0:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                this.game.world.setState(0);
                break;
            case 1:
                this.gold += 100;
                this.game.world.setState(27);
                break;
            case 2:
            case 3:
                this.game.world.setState(27);
                break;
            case 4:
                this.gold += 10;
                this.game.world.setState(27);
                break;
            case 5:
                this.attack++;
                this.game.world.setState(27);
                break;
            case 18:
                this.game.requestState(18);
                this.game.world.setState(0);
                break;
            default:
                break;
        }
    }

    // Isometric tile position to screen coordinates
    public int toScreenX(int mapX, int mapY) {
        // Each step of mapX - mapY moves 16 pixels, shifted by half the map width; for example
        // mapWidth 10 and tile (3, 1) give 2 * 16 + 9 * 16 - 9 + 16 = 183.
        return (mapX - mapY) * 32 / 2 + (this.game.map.mapWidth - 1) * 32 / 2 - 9 + 16;
    }

    public int toScreenY(int mapX, int mapY) {
        // Each step of mapX + mapY moves 8 pixels down from -36, so tile (3, 1) lands at 4 * 8 -
        // 36 = -4.
        return (mapX + mapY) * 16 / 2 - 44 + 8;
    }

    /**
     * Returns false below the threshold level * 10. Otherwise every whole threshold is spent at
     * the old level's size. For example, level 2 with exp 45 has threshold 20 and remainder 5, so
     * two levels are gained, level becomes 4 and exp becomes 5.
     */
    public boolean checkLevelUp() {
        if (this.exp < this.level * 10) {
            return false;
        }
        int remainder = this.exp % (this.level * 10);
        this.levelsGained = (this.exp - remainder) / (this.level * 10);
        this.exp = remainder;
        this.level += this.levelsGained;
        // Each gain is one roll multiplied by levelsGained, not a roll per level; hp and mp are
        // then refilled to their new maximums.
        this.hpGain = GameController.randomRange(8, 12) * this.levelsGained;
        this.mpGain = GameController.randomRange(3, 6) * this.levelsGained;
        this.attackGain = GameController.randomRange(1, 3) * this.levelsGained;
        this.defenseGain = GameController.randomRange(1, 3) * this.levelsGained;
        this.maxHp += this.hpGain;
        this.hp = this.maxHp;
        this.maxMp += this.mpGain;
        this.mp = this.maxMp;
        this.attack += this.attackGain;
        this.defense += this.defenseGain;
        // Each check compares the new level for equality, so it counts only when the level lands
        // exactly on 5, 10 or 15.
        if (this.level == 5) {
            this.milestones++;
        }
        if (this.level == 10) {
            this.milestones++;
        }
        if (this.level == 15) {
            this.milestones++;
        }
        return true;
    }

    /**
     * Spends the use first, so an index with no uses left returns without effect. Indices 0..5
     * heal 10, 20, 40, 80, 200 or 600 hp, capped at maxHp; for example, hp 55 of 60 with index 1
     * ends at 60. Other indices spend the use and change nothing else. The index must be below
     * buffCount.
     */
    public void useBuff(int index) {
        if (this.buffUses[index] <= 0) {
            return;
        }
        this.buffUses[index]--;
        switch (index) {
            case 0:
                this.hp += 10;
                if (this.hp > this.maxHp) {
                    this.hp = this.maxHp;
                }
                break;
            case 1:
                this.hp += 20;
                if (this.hp > this.maxHp) {
                    this.hp = this.maxHp;
                }
                break;
            case 2:
                this.hp += 40;
                if (this.hp > this.maxHp) {
                    this.hp = this.maxHp;
                }
                break;
            case 3:
                this.hp += 80;
                if (this.hp > this.maxHp) {
                    this.hp = this.maxHp;
                }
                break;
            case 4:
                this.hp += 200;
                if (this.hp > this.maxHp) {
                    this.hp = this.maxHp;
                }
                break;
            case 5:
                this.hp += 600;
                if (this.hp > this.maxHp) {
                    this.hp = this.maxHp;
                }
                break;
            default:
                break;
        }
    }

    /**
     * girl must be 0..3, the length of giftTotals. When no such jewel is left, it returns
     * false and changes nothing.
     */
    public boolean giveJewel(int jewelIndex, int girl) {
        if (this.jewelCounts[jewelIndex] > 0) {
            // Adds the jewel's price, not one: giving a jewel priced 30 raises that total by 30.
            this.giftTotals[girl] += this.jewelPrices[jewelIndex];
            this.jewelCounts[jewelIndex]--;
            return true;
        }
        return false;
    }

    /**
     * Stream layout is the weapon count then two shorts per weapon, the armor count then two
     * shorts each, the jewel count then one short each, and the buff count then two shorts each.
     * jewelCounts and buffUses are allocated zeroed and are not read from the stream. A read error
     * stops loading silently.
     */
    public void loadTables(DataInputStream in) {
        try {
            // Each count is a signed byte, so it must be 0..127.
            this.weaponCount = in.readByte();
            this.weaponPrices = new short[this.weaponCount];
            this.weaponBonuses = new short[this.weaponCount];
            for (int i = 0; i < this.weaponCount; i++) {
                this.weaponPrices[i] = in.readShort();
                this.weaponBonuses[i] = in.readShort();
            }
            this.armorCount = in.readByte();
            this.armorPrices = new short[this.armorCount];
            this.armorBonuses = new short[this.armorCount];
            for (int i = 0; i < this.armorCount; i++) {
                this.armorPrices[i] = in.readShort();
                this.armorBonuses[i] = in.readShort();
            }
            this.jewelCount = in.readByte();
            this.jewelPrices = new short[this.jewelCount];
            this.jewelCounts = new short[this.jewelCount];
            for (int i = 0; i < this.jewelCount; i++) {
                this.jewelPrices[i] = in.readShort();
            }
            this.buffCount = in.readByte();
            this.buffValues = new short[this.buffCount];
            this.buffDurations = new short[this.buffCount];
            this.buffUses = new short[this.buffCount];
            for (int i = 0; i < this.buffCount; i++) {
                this.buffValues[i] = in.readShort();
                this.buffDurations[i] = in.readShort();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The map is set to the stage before the position is set and the camera is centered.
     */
    public void enterStage(int stageIndex, int x, int y) {
        this.game.map.setStage(stageIndex);
        this.heroX = x;
        this.heroY = y;
        this.game.world.centerCamera();
    }

    /**
     * Copies every persisted field into the 72-byte record and writes it out. writeByte truncates
     * to a signed byte, so tile coordinates, facings, phases, level, laps and milestones must
     * stay within 0..127 to read back unchanged. Packed fields are two bytes, 0..65535.
     */
    public void saveState() {
        // The flag byte at offset 0 is written on every save; nothing reaches storage until
        // saveRecord runs at the end.
        this.saveStore.writeByte((byte) 1, SaveStore.hasSave);
        this.saveStore.writeByte((byte) this.heroX, SaveStore.heroTileX);
        this.saveStore.writeByte((byte) this.heroY, SaveStore.heroTileY);
        this.saveStore.writeByte((byte) this.heroDir, SaveStore.heroFacing);
        this.saveStore.writeByte((byte) this.heroStep, SaveStore.heroPhase);
        // Path indices take two bytes, unlike the one-byte tile coordinates.
        this.saveStore.writePacked(this.heroIndex, SaveStore.heroSeq, 0);
        this.saveStore.writeByte((byte) this.rivalX, SaveStore.rivalTileX);
        this.saveStore.writeByte((byte) this.rivalY, SaveStore.rivalTileY);
        this.saveStore.writeByte((byte) this.rivalDir, SaveStore.rivalFacing);
        this.saveStore.writeByte((byte) this.rivalStep, SaveStore.rivalPhase);
        this.saveStore.writePacked(this.rivalIndex, SaveStore.rivalSeq, 0);
        this.saveStore.writeByte((byte) this.level, SaveStore.level);
        this.saveStore.writePacked(this.maxHp, SaveStore.maxHp, 0);
        this.saveStore.writePacked(this.hp, SaveStore.currHp, 0);
        this.saveStore.writePacked(this.maxMp, SaveStore.maxMp, 0);
        this.saveStore.writePacked(this.mp, SaveStore.currMp, 0);
        this.saveStore.writePacked(this.attack, SaveStore.attack, 0);
        this.saveStore.writePacked(this.defense, SaveStore.defense, 0);
        this.saveStore.writePacked(this.gold, SaveStore.gold, 0);
        this.saveStore.writePacked(this.exp, SaveStore.xp, 0);
        this.saveStore.writePacked(this.weaponIndex, SaveStore.wpnId, 0);
        this.saveStore.writePacked(this.armorIndex, SaveStore.armId, 0);
        this.saveStore.writePacked(this.bonus, SaveStore.tempBonus, 0);
        this.saveStore.writeByte((byte) this.laps, SaveStore.laps);
        // The loops run to each key's element count (6 items, 6 jewels, 4 gifts). So buffUses and
        // jewelCounts need at least 6 entries, and giftTotals needs 4.
        int count = this.saveStore.extractLength(SaveStore.items);
        for (int i = 0; i < count; i++) {
            this.saveStore.writePacked(this.buffUses[i], SaveStore.items, i);
        }
        count = this.saveStore.extractLength(SaveStore.jewels);
        for (int i = 0; i < count; i++) {
            this.saveStore.writePacked(this.jewelCounts[i], SaveStore.jewels, i);
        }
        count = this.saveStore.extractLength(SaveStore.gifts);
        for (int i = 0; i < count; i++) {
            this.saveStore.writePacked(this.giftTotals[i], SaveStore.gifts, i);
        }
        this.saveStore.writeByte((byte) this.milestones, SaveStore.milestones);
        this.saveStore.writePacked(this.winCount, SaveStore.winCount, 0);
        this.saveStore.saveRecord();
    }

    /**
     * Restores every field saveState writes, then always resumes at stage 0 with the map load step
     * reset. loadTables must have run first, because the item and jewel arrays are filled here,
     * not allocated.
     */
    public void loadState() {
        // readByte returns a signed byte, so these single-byte fields come back in -128..127.
        this.heroX = this.saveStore.readByte(SaveStore.heroTileX);
        this.heroY = this.saveStore.readByte(SaveStore.heroTileY);
        this.heroDir = this.saveStore.readByte(SaveStore.heroFacing);
        this.heroStep = this.saveStore.readByte(SaveStore.heroPhase);
        this.heroIndex = this.saveStore.readPacked(SaveStore.heroSeq, 0);
        this.rivalX = this.saveStore.readByte(SaveStore.rivalTileX);
        this.rivalY = this.saveStore.readByte(SaveStore.rivalTileY);
        this.rivalDir = this.saveStore.readByte(SaveStore.rivalFacing);
        this.rivalStep = this.saveStore.readByte(SaveStore.rivalPhase);
        this.rivalIndex = this.saveStore.readPacked(SaveStore.rivalSeq, 0);
        this.level = this.saveStore.readByte(SaveStore.level);
        this.maxHp = this.saveStore.readPacked(SaveStore.maxHp, 0);
        this.hp = this.saveStore.readPacked(SaveStore.currHp, 0);
        this.maxMp = this.saveStore.readPacked(SaveStore.maxMp, 0);
        this.mp = this.saveStore.readPacked(SaveStore.currMp, 0);
        this.attack = this.saveStore.readPacked(SaveStore.attack, 0);
        this.defense = this.saveStore.readPacked(SaveStore.defense, 0);
        this.gold = this.saveStore.readPacked(SaveStore.gold, 0);
        this.exp = this.saveStore.readPacked(SaveStore.xp, 0);
        this.weaponIndex = this.saveStore.readPacked(SaveStore.wpnId, 0);
        this.armorIndex = this.saveStore.readPacked(SaveStore.armId, 0);
        this.bonus = this.saveStore.readPacked(SaveStore.tempBonus, 0);
        this.laps = this.saveStore.readByte(SaveStore.laps);
        int count = this.saveStore.extractLength(SaveStore.items);
        for (int i = 0; i < count; i++) {
            // readPacked returns 0..65535, and the cast to short keeps values up to 32767
            // unchanged.
            this.buffUses[i] = (short) this.saveStore.readPacked(SaveStore.items, i);
        }
        count = this.saveStore.extractLength(SaveStore.jewels);
        for (int i = 0; i < count; i++) {
            this.jewelCounts[i] = (short) this.saveStore.readPacked(SaveStore.jewels, i);
        }
        count = this.saveStore.extractLength(SaveStore.gifts);
        for (int i = 0; i < count; i++) {
            this.giftTotals[i] = this.saveStore.readPacked(SaveStore.gifts, i);
        }
        this.milestones = this.saveStore.readByte(SaveStore.milestones);
        this.winCount = this.saveStore.readPacked(SaveStore.winCount, 0);
        this.game.currentStage = 0;
        this.game.map.loadStep = 0;
        this.game.world.setState(22);
        this.enterStage(this.game.currentStage, this.heroX, this.heroY);
        this.game.titleMusic.play();
    }

    /**
     * Uses the enemy at enemyIndex. Exp gets a roll bounded by enemyExp[enemyIndex] - 1 and
     * + 2, and gold one bounded by enemyGold[enemyIndex] - 1 and + 5. Exp is added without
     * calling checkLevelUp.
     */
    public void collectReward() {
        // enemyExp and enemyGold are signed bytes, so a table value above 127 reads negative
        // before the roll.
        this.expGain = this.enemyExp[this.enemyIndex];
        this.expGain = GameController.randomRange(this.expGain - 1, this.expGain + 2);
        this.goldGain = this.enemyGold[this.enemyIndex];
        this.goldGain = GameController.randomRange(this.goldGain - 1, this.goldGain + 5);
        this.gold += this.goldGain;
        this.exp += this.expGain;
        this.winCount++;
        this.game.titleMusic.play();
    }

    /**
     * Steps the hero one path entry forward, wrapping to 0 at pathLength; the phase
     * cycles 0..3.
     */
    public void advanceHero() {
        // The previous tile is captured before the index moves, so the facing can compare old and
        // new coordinates.
        int prevX = this.game.pathX[this.heroIndex];
        int prevY = this.game.pathY[this.heroIndex];
        this.heroIndex++;
        if (this.heroIndex == this.game.pathLength) {
            this.heroIndex = 0;
        }
        this.heroStep++;
        this.heroStep %= 4;
        this.heroX = this.game.pathX[this.heroIndex];
        this.heroY = this.game.pathY[this.heroIndex];
        // The y checks come last, so a diagonal step takes its facing from y: x rising while y
        // falls ends as 3. A step that changes neither coordinate keeps the old facing.
        if (this.heroX > prevX) {
            this.heroDir = 1;
        }
        if (this.heroX < prevX) {
            this.heroDir = 0;
        }
        if (this.heroY < prevY) {
            this.heroDir = 3;
        }
        if (this.heroY > prevY) {
            this.heroDir = 2;
        }
        this.game.world.centerCamera();
    }

    /**
     * Steps the rival the same way as advanceHero, but centers the camera on the rival.
     */
    public void advanceRival() {
        int prevX = this.game.pathX[this.rivalIndex];
        int prevY = this.game.pathY[this.rivalIndex];
        this.rivalIndex++;
        if (this.rivalIndex == this.game.pathLength) {
            this.rivalIndex = 0;
        }
        this.rivalStep++;
        this.rivalStep %= 4;
        this.rivalX = this.game.pathX[this.rivalIndex];
        this.rivalY = this.game.pathY[this.rivalIndex];
        if (this.rivalX > prevX) {
            this.rivalDir = 1;
        }
        if (this.rivalX < prevX) {
            this.rivalDir = 0;
        }
        if (this.rivalY < prevY) {
            this.rivalDir = 3;
        }
        if (this.rivalY > prevY) {
            this.rivalDir = 2;
        }
        this.game.world.centerCameraOn(this.rivalX, this.rivalY);
    }
}
