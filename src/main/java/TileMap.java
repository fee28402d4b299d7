/*
 * Holds an isometric tile map and its placed objects for the current stage, and draws them back to
 * front with the two actors placed at the right depth. loadTables reads per-type offsets once.
 * loadNext is called repeatedly: the first call reads the stage layout, per-type flags and entries
 * from the map archive, then each call loads the images for one type until loadStep reaches
 * typeCount. isoX and isoY turn a map cell into pixels: a column step moves 16 px right and 8
 * down, a row step 16 px left and 8 down. Screen positions then subtract offsetX and offsetY.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap {
    public int mapWidth = 32;
    public int mapHeight = 32;
    public int offsetX;
    public int offsetY;
    public static Image tileSheet;
    private int entryCount;
    private byte[] tileFlags;
    private byte[] entryCol;
    private byte[] entryRow;
    private byte[] entryImage;
    private byte[] entryFlag;
    public int typeCount;
    private byte[] typeOffsetX;
    private byte [] typeOffsetY;
    private byte [] typeHeight;
    public String text = "涿县 七里坡江南 大青山河北 辽东 大雪山雪山顶";
    public static int stageIndex;
    public byte[] tileIndices;
    public Image[] images;
    public boolean onScreen = false;
    private GameController owner;
    public int loadStep = 0;
    public boolean heroPending = true;
    public boolean rivalPending = true;
    public TileMap(GameController gameController)
    {
        owner = gameController;
    }

    /**
     * Reads three signed bytes per object type: its two horizontal offsets and its height above
     * the cell. A read error is swallowed, which leaves the arrays partly filled.
     */
    public void loadTables(DataInputStream dataInputStream)
    {
        try {
            typeCount = dataInputStream.readUnsignedByte();
            typeOffsetX = new byte[typeCount];
            typeOffsetY = new byte[typeCount];
            typeHeight = new byte[typeCount];
            for (int n = 0; n < typeCount; n++)
            {
                typeOffsetX[n] = dataInputStream.readByte();
                typeOffsetY[n] = dataInputStream.readByte();
                typeHeight[n] = dataInputStream.readByte();
            }
        }
        catch (Exception e)
        {

        }
    }

    public void loadNext(){
        if(loadStep == typeCount)
        {
            return;
        }
        if (loadStep == 0)
        {
            // Stage layouts start at frame 28 of the map archive, one frame per stage.
            DataInputStream dataInput = owner.mapResources.openFrame(28 + stageIndex);
            tileIndices = null;
            tileFlags = null;
            entryCol = null;
            entryRow = null;
            entryImage = null;
            entryFlag = null;
            try
            {
                mapWidth = dataInput.readUnsignedByte();
                mapHeight = dataInput.readUnsignedByte();
                // Measures the map's pixel size. For a 5 × 5 map, width = 9 × 16 = 144 and height
                // = 10 × 8 = 80. Both fit on screen, so offsetX = -16 and offsetY = -64, and
                // subtracting them moves the map right by 16 and down by 64 to centre it.
                int width = isoX(mapWidth, 0);
                int height = isoY(mapWidth, mapHeight);
                if ((width < 176) && (height < 208))
                {
                    onScreen = true;
                    offsetX = (width - 176) >> 1;
                    offsetY = (height - 208) >> 1;
                } else
                {
                    onScreen = false;
                }
                tileIndices = new byte[mapWidth * mapHeight];
                for (int row = 0; row < mapHeight; row++)
                {
                    for (int col = 0; col < mapWidth; col++)
                    {
                        tileIndices[row * mapWidth + col] = dataInput.readByte();
                    }
                }
                tileFlags = new byte[typeCount];
                for (int n = 0; n < typeCount; n++) {
                    tileFlags[n] = dataInput.readByte();
                }
                entryCount = dataInput.readInt();
                entryCol = new byte[entryCount];
                entryRow = new byte[entryCount];
                entryImage = new byte[entryCount];
                entryFlag = new byte[entryCount];
                for (int n = 0; n < entryCount; n++)
                {
                    entryCol[n] = dataInput.readByte();
                    entryRow[n] = dataInput.readByte();
                    entryImage[n] = dataInput.readByte();
                    entryFlag[n] = dataInput.readByte();
                }
                images = null;
                images = new Image[typeCount * 2];
            }
            catch (Exception e)
            {

            }
            owner.mapResources.close();
        }
        // Only types whose flag is 1 get images. Each loads two: index loadStep, and index
        // loadStep + typeCount, which entries with flag 1 use.
        if (tileFlags[loadStep] == 1)
        {
            images[loadStep] = owner.mapResources.createImage(loadStep);
            images[loadStep + typeCount] = owner.mapResources.createImage(loadStep + typeCount);
        }
        loadStep++;
    }

    public void setStage(int stage)
    {
        stageIndex = stage;
    }

    public void render(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        for (int i = 0; i < mapHeight; i++){
            for (int j = 0; j < mapWidth; j++){
                // Uses the same sum as isoX with the offset applied. Cells more than one tile
                // outside the screen are skipped.
                int x = ((j - i) << 4) + ((mapWidth - 1) << 4) - offsetX;
                int y = ((j + i) << 3) - offsetY;
                if ((x <= -32) || (x >= 176) || (y <= -16) || (y >= 208)) {
                    continue;
                }
                // A stored value of 1 means tile 0 of the sheet.
                int tile = tileIndices[i * mapWidth + j] - 1;
                // Drop highest tile index bit before slicing into tile sheet.
                if (tile >= 64)
                {
                    tile = tile - 64;
                }
                // The sheet has four columns of 32 × 15 px tiles. Tile 9, for example, is column 1
                // and row 2, so its source is (32, 30).
                int sheetCol = tile & 0x3;
                int sheetRow = (tile - sheetCol) >> 2;
                GameController.drawImageClipped(g, tileSheet, x, y, sheetCol << 5, (sheetRow * 15), 32, 15);
            }
        }
        if (owner.state != 20)
        {
            renderEntries(g);
        }
    }

    /**
     * Both actors are marked pending at the start of every pass. Each entry first lets
     * drawPendingLayers draw any actor that comes before it in depth. Actors that are still
     * pending after the last entry are drawn on top.
     */
    public void renderEntries(Graphics g)
    {
        heroPending = true;
        rivalPending = true;
        for (int i = 0; i < entryCount; i++)
        {
            byte col = entryCol[i];
            byte row = entryRow[i];
            drawPendingLayers(g, col, row);
            byte image = entryImage[i];
            byte flag = entryFlag[i];
            int y = isoY(col, row) - typeHeight[image] - 1;
            // With flag 1 the x position uses both type offsets plus 32, and the entry is drawn
            // from the second image of its type's pair.
            int x = flag == 1 ? isoX(col, row) - typeOffsetX[image] + typeOffsetY[image] + 32 : isoX(col, row) - typeOffsetY[image];
            // convert to screen
            x -= offsetX;
            y -= offsetY;
            if ((x <= -30) || (x >= 176) || (y <= -30) || (y >= 208)) {
                continue;
            }
            if (flag == 0)
            {
                g.drawImage(images[image], x, y, Graphics.TOP | Graphics.LEFT);
            }
            else
            {
                g.drawImage(images[image + typeCount], x, y, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (heroPending)
        {
            owner.world.drawActor(g, 0);
        }
        if (rivalPending)
        {
            owner.world.drawActor(g, 1);
        }
    }

    // Draws each actor once the entries behind it have been drawn.
    public void drawPendingLayers(Graphics g, int x, int y)
    {
        if (heroPending)
        {
            int heroX = owner.world.player.heroX;
            int heroY = owner.world.player.heroY;
            // Compares the entry's column and row with the actor's. Hero at (3, 4): an entry at
            // (2, 5) or (5, 4) draws the hero first, but one at (9, 3) does not.
            if ((y > heroY) || ((heroY == y) && (x > heroX)))
            {
                owner.world.drawActor(g, 0);
                heroPending = false;
            }
        }
        if (rivalPending)
        {
            int rivalX = owner.world.player.rivalX;
            int rivalY = owner.world.player.rivalY;
            if ((y > rivalY) || ((rivalY == y) && (x > rivalX)))
            {
                owner.world.drawActor(g, 1);
                rivalPending = false;
            }
        }
    }

    /**
     * The (mapWidth - 1) × 16 shift keeps x at 0 or more. With mapWidth 10, cell (0, 9) gives 0
     * and cell (9, 0) gives 288.
     */
    public int isoX(int col, int row)
    {
        return (col - row) * 16 + (mapWidth - 1) * 16;
    }

    public int isoY(int col, int row)
    {
        return (col + row) * 8;
    }
}
