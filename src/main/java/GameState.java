import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Holds the player's stats, equipment and item counts, the tables read by loadTables and load, and
 * the positions of two walkers on the shared path (game.pathX / game.pathY). Stat fields persist
 * through saveState and loadState via SaveStore keys.
 */
public class GameState {
    /**
     * Each label is two characters; render picks label n with drawSubstring(labels, n * 2, 2,
     * ...), so every label must stay exactly two characters and keep its place.
     */
    private String labels = "\u7b49\u7ea7\u751f\u547d\u94f6\u4e24\u7cbe\u529b\u6587\u91c7\u81ea\u4fe1\u7ecf\u4e66\u670d\u9970";
    public GameController game;
    public int targetX;
    public int targetY;
    public int targetDir;
    public int targetStep;
    public int currentX;
    public int currentY;
    public int currentDir;
    public int currentStep;
    public int level;
    public int maxHp;
    public int hp;
    public int maxMp;
    public int mp;
    public int attack;
    public int defense;
    public int gold;
    public int exp;
    public int weaponIndex;
    public int armorIndex;
    public int bonus;
    public int sceneMode;
    public int[] expSteps = new int[]{
        5, 10, 15, 20
    };
    public int milestones = 0;
    public int turnCount = 0;
    public SaveStore saveStore;
    public int entryCount;
    public short[] entryIds;
    public byte[] entryRates;
    public byte[] entryIcons;
    public byte[] entryTiers;
    public byte[] entryCosts;
    public byte[] dyRanges;
    public byte[] dxRanges;
    public byte[] entryFlags;
    public byte[] entryWeights;
    public int actionType;
    public int randomDy;
    public int randomDx;
    public int levelsGained;
    public int hpGain;
    public int mpGain;
    public int attackGain;
    public int defenseGain;
    public int[] slotBonus;
    public int weaponCount;
    public short[] weaponStats;
    public short[] weaponPrices;
    public int armorCount;
    public short[] armorStats;
    public short[] armorPrices;
    public int skillCount;
    public short[] skillValues;
    public short[] skillUses;
    public int buffCount;
    public short[] buffValues;
    public short[] buffDurations;
    public short[] buffUses;
    public int index;
    /**
     * Both walkers index the same path. reset puts the current one at 0 and the target at 79, so
     * the path must have more than 79 entries.
     */
    public int currentIndex = 0;
    public int targetIndex = 79;

    public GameState(GameController controller) {
        this.game = controller;
        this.saveStore = new SaveStore();
        this.slotBonus = new int[4];
    }

    /**
     * Draws the status screen over the full 176x208 canvas. Anchor 20 is Graphics.TOP |
     * Graphics.LEFT.
     */
    public void render(Graphics g) {
        game.drawRoundBox(g, 0, 0, 176, 208);
        int x = 5;
        int w = 28;
        // 28 + 88 - 10 = 106, the x offset of the second value column.
        int rightColumn = w + 88 - 10;
        int y = 5;
        g.setColor(0);
        g.drawSubstring(labels, 0, 2, x, y, 20);
        g.drawSubstring(labels, 2, 2, x, y + 14 + 1, 20);
        g.drawString("\u7ecf\u9a8c", x, y + 28 + 2, 20);
        for (int row = 2; row < 6; row++) {
            // Even rows go in the left column at x 5 and odd rows at x 83. Rows 2 and 3 share y
            // 65; rows 4 and 5 share y 80.
            int rx = row % 2 * 78 + x;
            g.drawSubstring(labels, row * 2, 2, rx, ((row >> 1) + 2) * 15 + y, 20);
        }
        for (int row = 6; row < 8; row++) {
            g.drawSubstring(labels, row * 2, 2, x, 118 + (row - 6) * 15, 20);
        }
        int lineY = y;
        g.drawString(level + "", x + w, lineY, 20);
        lineY += 15;
        g.drawString(hp + "/" + maxHp, x + w, lineY, 20);
        lineY += 15;
        // Shown against level * 10, the same threshold checkLevelUp uses.
        g.drawString(exp + "/" + level * 10, x + w, lineY, 20);
        lineY += 15;
        g.drawString(gold + "", x + w, lineY, 20);
        g.drawString(mp + "/" + maxMp, x + rightColumn, lineY, 20);
        lineY += 15;
        g.drawString(attack + "", x + w, lineY, 20);
        g.drawString(defense + "", x + rightColumn, lineY, 20);
        lineY += 15;
        lineY += 15;
        int drawY = 118;
        int drawX = 28;
        if (this.weaponIndex > 0) {
            // Names sit in fixed four-character slots padded with spaces, so index n starts at (n
            // - 1) * 4, and index 0 means nothing equipped. Any added name must keep the
            // four-character width.
            g.drawSubstring("\u4e09\u5b57\u7ecf \u5c1a\u4e66  \u8bba\u8bed  \u53f2\u8bb0  \u897f\u53a2\u8bb0 \u795e\u96d5\u4fa0\u4fa3",
                    (this.weaponIndex - 1) * 4, 4, x + drawX, drawY, 20);
        } else {
            g.drawString("\u672a\u88c5\u5907", x + drawX, drawY, 20);
        }
        if (this.armorIndex > 0) {
            g.drawSubstring("\u5e03\u8863  \u9526\u888d  \u8c82\u88d8  \u8f6f\u7532  \u9f99\u7eb9\u62ab\u98ce\u7384\u6b66\u6218\u888d",
                    (this.armorIndex - 1) * 4, 4, x + drawX, drawY + 15, 20);
        } else {
            g.drawString("\u672a\u88c5\u5907", x + drawX, drawY + 15, 20);
        }
        game.drawCaption(g, "\u8fd4\u56de", 0);
    }

    /**
     * Only upgrades: an index not above the current one changes nothing and returns false. The
     * index is one-based and must not exceed weaponCount. The old entry's bonus is removed before
     * the new one is added, so attack moves by the difference; going from an entry of 5 to one of
     * 12 adds 7.
     */
    public boolean equipWeapon(int index) {
        if (index > this.weaponIndex) {
            int current = weaponIndex == 0 ? 0 : this.weaponPrices[weaponIndex - 1];
            this.weaponIndex = index;
            int price = this.weaponPrices[index - 1];
            this.attack += price - current;
            return true;
        }
        return false;
    }

    /**
     * Same rule as equipWeapon, applied to defense through armorPrices.
     */
    public boolean equipArmor(int index) {
        if (index > this.armorIndex) {
            int current = armorIndex == 0 ? 0 : this.armorPrices[armorIndex - 1];
            this.armorIndex = index;
            int price = this.armorPrices[index - 1];
            this.defense += price - current;
            return true;
        }
        return false;
    }

    /**
     * Has no upper bound and always returns true. index must be below skillCount.
     */
    public boolean addSkillUse(int index) {
        this.skillUses[index]++;
        return true;
    }

    /**
     * Must run after loadTables. It writes buffUses[0..2], so buffCount must be at least 3, and it
     * reads path entries 0 and 79.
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
        this.currentIndex = 0;
        this.targetIndex = 79;
        this.currentDir = 3;
        this.targetDir = 0;
        for (int i = 0; i < 4; i++) {
            this.slotBonus[i] = 0;
        }
        this.currentX = this.game.pathX[this.currentIndex];
        this.currentY = this.game.pathY[this.currentIndex];
        this.targetX = this.game.pathX[this.targetIndex];
        this.targetY = this.game.pathY[this.targetIndex];
        this.gold = 100;
        this.currentStep = 0;
        this.turnCount = 0;
        this.sceneMode = 0;
        this.exp = 0;
        this.bonus = 0;
        for (int i = 0; i < this.buffCount; i++) {
            this.buffUses[i] = 0;
        }
        for (int i = 0; i < this.skillCount; i++) {
            this.skillUses[i] = 0;
        }
        for (int i = 0; i < 4; i++) {
            this.slotBonus[i] = 0;
        }
        // A new game starts with one use of each of the first three items.
        this.buffUses[0] = 1;
        this.buffUses[1] = 1;
        this.buffUses[2] = 1;
        this.weaponIndex = 0;
        this.armorIndex = 0;
        // Starts at 1; checkLevelUp adds one at levels 5, 10 and 15.
        this.milestones = 1;
        this.game.world.centerCamera();
    }

    /**
     * The stream holds the tables first, then the entry list. The list is a count byte, then per
     * entry one short and eight bytes in the order read below. Counts are signed bytes, so they
     * must be 0..127. A read error is swallowed, leaving later fields zero or unset.
     */
    public void load(DataInputStream in) {
        this.loadTables(in);
        try {
            this.entryCount = in.readByte();
            this.entryIds = new short[this.entryCount];
            this.entryRates = new byte[this.entryCount];
            this.entryIcons = new byte[this.entryCount];
            this.entryTiers = new byte[this.entryCount];
            this.entryCosts = new byte[this.entryCount];
            this.dyRanges = new byte[this.entryCount];
            this.dxRanges = new byte[this.entryCount];
            this.entryWeights = new byte[this.entryCount];
            this.entryFlags = new byte[this.entryCount];
            for (int i = 0; i < this.entryCount; i++) {
                this.entryIds[i] = in.readShort();
                this.entryRates[i] = in.readByte();
                this.entryIcons[i] = in.readByte();
                this.entryTiers[i] = in.readByte();
                this.entryCosts[i] = in.readByte();
                this.dyRanges[i] = in.readByte();
                this.dxRanges[i] = in.readByte();
                this.entryWeights[i] = in.readByte();
                this.entryFlags[i] = in.readByte();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Codes 1, 4 and 5 grant 100 gold, 10 gold or 1 attack. These three and codes 2 and 3 move the
     * world to state 27. Code 18 also asks the controller for state 18. The other listed codes
     * only return the world to state 0, and unknown codes do nothing.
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
        // Diamond tiles are 32 wide and 16 high. With mapWidth 10, tile (0, 0) lands at x 0 + 144
        // - 9 + 16 = 151. Each step of mapX - mapY moves it 16 pixels.
        return (mapX - mapY) * 32 / 2 + (this.game.map.mapWidth - 1) * 32 / 2 - 9 + 16;
    }

    public int toScreenY(int mapX, int mapY) {
        // Tile (0, 0) gives y -36, and each step of mapX + mapY moves down 8 pixels.
        return (mapX + mapY) * 16 / 2 - 44 + 8;
    }

    /**
     * Turns whole multiples of level * 10 experience into levels, all at the old level's rate.
     * Level 2 with 45 exp gains 2 levels (40 exp) and ends at level 4 with 5 exp. Below the
     * threshold it returns false and changes nothing.
     */
    public boolean checkLevelUp() {
        if (this.exp < this.level * 10) {
            return false;
        }
        int remainder = this.exp % (this.level * 10);
        this.levelsGained = (this.exp - remainder) / (this.level * 10);
        this.exp = remainder;
        this.level += this.levelsGained;
        // Each stat gets one roll, multiplied by the levels gained, so a multi-level jump gives
        // the same gain for every level. HP and MP are refilled to the new maxima.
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
        // Counts only when the level lands exactly on 5, 10 or 15; jumping over one adds nothing.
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
     * A use is spent before the switch, so an index above 5 still costs a use with no effect.
     * Heals are capped at maxHp, and index must be below buffCount.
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
     * slot must be 0..3, the length of slotBonus. When the skill has no uses left, it returns
     * false and changes nothing.
     */
    public boolean applySkill(int skillIndex, int slot) {
        if (this.skillUses[skillIndex] > 0) {
            this.slotBonus[slot] += this.skillValues[skillIndex];
            this.skillUses[skillIndex]--;
            return true;
        }
        return false;
    }

    /**
     * Stream layout is the weapon count then two shorts per weapon, the armor count then two
     * shorts each, the skill count then one short each, and the buff count then two shorts each.
     * skillUses and buffUses are allocated zeroed and are not read from the stream. A read error
     * stops loading silently.
     */
    public void loadTables(DataInputStream in) {
        try {
            this.weaponCount = in.readByte();
            this.weaponStats = new short[this.weaponCount];
            this.weaponPrices = new short[this.weaponCount];
            for (int i = 0; i < this.weaponCount; i++) {
                this.weaponStats[i] = in.readShort();
                this.weaponPrices[i] = in.readShort();
            }
            this.armorCount = in.readByte();
            this.armorStats = new short[this.armorCount];
            this.armorPrices = new short[this.armorCount];
            for (int i = 0; i < this.armorCount; i++) {
                this.armorStats[i] = in.readShort();
                this.armorPrices[i] = in.readShort();
            }
            this.skillCount = in.readByte();
            this.skillValues = new short[this.skillCount];
            this.skillUses = new short[this.skillCount];
            for (int i = 0; i < this.skillCount; i++) {
                this.skillValues[i] = in.readShort();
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
        this.currentX = x;
        this.currentY = y;
        this.game.world.centerCamera();
    }

    /**
     * Copies every persisted field into the 72-byte record and writes it out. writeByte truncates
     * to a signed byte, so tile coordinates, facings, phases, level, sceneMode and milestones must
     * stay within 0..127 to read back unchanged. Packed fields are two bytes, 0..65535.
     */
    public void saveState() {
        this.saveStore.writeByte((byte) 1, SaveStore.gameOver);
        this.saveStore.writeByte((byte) this.currentX, SaveStore.currTileX);
        this.saveStore.writeByte((byte) this.currentY, SaveStore.currTileY);
        this.saveStore.writeByte((byte) this.currentDir, SaveStore.currFacing);
        this.saveStore.writeByte((byte) this.currentStep, SaveStore.currPhase);
        this.saveStore.writePacked(this.currentIndex, SaveStore.currSeq, 0);
        this.saveStore.writeByte((byte) this.targetX, SaveStore.targTileX);
        this.saveStore.writeByte((byte) this.targetY, SaveStore.targTileY);
        this.saveStore.writeByte((byte) this.targetDir, SaveStore.targFacing);
        this.saveStore.writeByte((byte) this.targetStep, SaveStore.targPhase);
        this.saveStore.writePacked(this.targetIndex, SaveStore.targSeq, 0);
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
        this.saveStore.writeByte((byte) this.sceneMode, SaveStore.saveSlot);
        // The loops run to each key's element count (6 items, 6 skills, 4 buffs). So buffUses and
        // skillUses need at least 6 entries, and slotBonus needs 4.
        int count = this.saveStore.extractLength(SaveStore.items);
        for (int i = 0; i < count; i++) {
            this.saveStore.writePacked(this.buffUses[i], SaveStore.items, i);
        }
        count = this.saveStore.extractLength(SaveStore.skills);
        for (int i = 0; i < count; i++) {
            this.saveStore.writePacked(this.skillUses[i], SaveStore.skills, i);
        }
        count = this.saveStore.extractLength(SaveStore.buffs);
        for (int i = 0; i < count; i++) {
            this.saveStore.writePacked(this.slotBonus[i], SaveStore.buffs, i);
        }
        this.saveStore.writeByte((byte) this.milestones, SaveStore.clearCount);
        this.saveStore.writePacked(this.turnCount, SaveStore.playCount, 0);
        this.saveStore.saveRecord();
    }

    /**
     * Restores every field saveState writes, then always resumes at stage 0 with the map load step
     * reset. loadTables must have run first, because the item and skill arrays are filled here,
     * not allocated.
     */
    public void loadState() {
        this.currentX = this.saveStore.readByte(SaveStore.currTileX);
        this.currentY = this.saveStore.readByte(SaveStore.currTileY);
        this.currentDir = this.saveStore.readByte(SaveStore.currFacing);
        this.currentStep = this.saveStore.readByte(SaveStore.currPhase);
        this.currentIndex = this.saveStore.readPacked(SaveStore.currSeq, 0);
        this.targetX = this.saveStore.readByte(SaveStore.targTileX);
        this.targetY = this.saveStore.readByte(SaveStore.targTileY);
        this.targetDir = this.saveStore.readByte(SaveStore.targFacing);
        this.targetStep = this.saveStore.readByte(SaveStore.targPhase);
        this.targetIndex = this.saveStore.readPacked(SaveStore.targSeq, 0);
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
        this.sceneMode = this.saveStore.readByte(SaveStore.saveSlot);
        int count = this.saveStore.extractLength(SaveStore.items);
        for (int i = 0; i < count; i++) {
            this.buffUses[i] = (short) this.saveStore.readPacked(SaveStore.items, i);
        }
        count = this.saveStore.extractLength(SaveStore.skills);
        for (int i = 0; i < count; i++) {
            this.skillUses[i] = (short) this.saveStore.readPacked(SaveStore.skills, i);
        }
        count = this.saveStore.extractLength(SaveStore.buffs);
        for (int i = 0; i < count; i++) {
            this.slotBonus[i] = this.saveStore.readPacked(SaveStore.buffs, i);
        }
        this.milestones = this.saveStore.readByte(SaveStore.clearCount);
        this.turnCount = this.saveStore.readPacked(SaveStore.playCount, 0);
        this.game.currentStage = 0;
        this.game.map.loadStep = 0;
        this.game.world.setState(22);
        this.enterStage(this.game.currentStage, this.currentX, this.currentY);
        this.game.titleMusic.play();
    }

    /**
     * Uses the entry at index. Exp gets a roll bounded by dxRanges[index] - 1 and + 2, and gold
     * one bounded by dyRanges[index] - 1 and + 5. Exp is added without calling checkLevelUp.
     */
    public void collectReward() {
        this.randomDx = this.dxRanges[this.index];
        this.randomDx = GameController.randomRange(this.randomDx - 1, this.randomDx + 2);
        this.randomDy = this.dyRanges[this.index];
        this.randomDy = GameController.randomRange(this.randomDy - 1, this.randomDy + 5);
        this.gold += this.randomDy;
        this.exp += this.randomDx;
        this.turnCount++;
        this.game.titleMusic.play();
    }

    /**
     * Steps the current walker one path entry forward, wrapping to 0 at pathLength; the phase
     * cycles 0..3.
     */
    public void advanceCurrent() {
        int prevX = this.game.pathX[this.currentIndex];
        int prevY = this.game.pathY[this.currentIndex];
        this.currentIndex++;
        if (this.currentIndex == this.game.pathLength) {
            this.currentIndex = 0;
        }
        this.currentStep++;
        this.currentStep %= 4;
        this.currentX = this.game.pathX[this.currentIndex];
        this.currentY = this.game.pathY[this.currentIndex];
        // Facing follows the move: x up gives 1, x down 0, y down 3, y up 2. The y checks come
        // last, so they win when both coordinates change, and an unchanged position keeps the old
        // facing.
        if (this.currentX > prevX) {
            this.currentDir = 1;
        }
        if (this.currentX < prevX) {
            this.currentDir = 0;
        }
        if (this.currentY < prevY) {
            this.currentDir = 3;
        }
        if (this.currentY > prevY) {
            this.currentDir = 2;
        }
        this.game.world.centerCamera();
    }

    /**
     * Steps the target walker the same way as advanceCurrent, but centers the camera on the
     * target.
     */
    public void advanceTarget() {
        int prevX = this.game.pathX[this.targetIndex];
        int prevY = this.game.pathY[this.targetIndex];
        this.targetIndex++;
        if (this.targetIndex == this.game.pathLength) {
            this.targetIndex = 0;
        }
        this.targetStep++;
        this.targetStep %= 4;
        this.targetX = this.game.pathX[this.targetIndex];
        this.targetY = this.game.pathY[this.targetIndex];
        if (this.targetX > prevX) {
            this.targetDir = 1;
        }
        if (this.targetX < prevX) {
            this.targetDir = 0;
        }
        if (this.targetY < prevY) {
            this.targetDir = 3;
        }
        if (this.targetY > prevY) {
            this.targetDir = 2;
        }
        this.game.world.centerCameraOn(this.targetX, this.targetY);
    }
}
