/*
 * Loads tile rectangles and multi-frame maps from a resource entry, then draws a chosen map frame
 * cell by cell. load must run first: it fills tileInfo with source rectangles and maps with frames
 * of cells. loadSprites supplies one image per tile kind, and a cell's kind byte indexes it.
 * drawMap resolves each cell's source rectangle and screen position, combines cell and map
 * mirroring, and hands the result to drawTile and the TileDrawer. clear releases the sprites and
 * drops all loaded data.
 */
package unnamed;

public class TileMap {
    /**
     * One image per tile kind, filled by loadSprites and indexed by a cell's kind in drawMap.
     */
    ImageHolder[] sprites;

    /**
     * Source rectangles, indexed first by kind and then by tile id.
     */
    ShortRect[][] tileInfo;
    public FrameData[] maps;
    byte tileTypeCount;
    int mapCount;

	/**
	 * load selects an entry with Resources.locateEntry and then reads in sequence, so the read
	 * order must match the stored layout.
	 */
	DataReader reader = new DataReader();

	TileRect tempPointA = new TileRect();
	TileRect tempPointB = new TileRect();

    /**
     * Scans the frame's cells from last to first and returns the highest-index cell with tile id
     * _tId and kind 0, sized from tileInfo and shifted by _x and _y. If no cell matches, it
     * returns a TileRect with default fields.
     */
    public TileRect getTilePosition(boolean _mirror, int _mId, int _fId, int _tId, int _x, int _y) {
        TileRect pos = new TileRect();
        for (int i = maps[_mId].frames[_fId].count-1; i >= 0; i--) {
            if ((maps[_mId].frames[_fId].cells[i].tileId != _tId)) {
                continue;
            }
            byte kind = maps[_mId].frames[_fId].cells[i].kind;
            if (kind == 0) {
                int rows = maps[_mId].frames[_fId].rows;
                int columns = maps[_mId].frames[_fId].columns;
                pos.width = tileInfo[kind][_tId].width;
                pos.height = tileInfo[kind][_tId].height;
                // Mirroring reflects across the frame's rows value: rows 100, offsetX 10, width 20
                // and _x 0 give x = 100 - 10 - 20 = 70.
                if (_mirror) {
                    pos.x = (rows - maps[_mId].frames[_fId].cells[i].offsetX) - pos.width + _x;
                } else {
                    pos.x = (maps[_mId].frames[_fId].cells[i].offsetX + _x);
                }
                pos.y = (maps[_mId].frames[_fId].cells[i].offsetY + _y);
                return pos;
            }
        }
        return pos;
    }

    /**
     * Uses transform 0 for unmirrored drawing and 2 for mirrored drawing.
     */
    public void drawTile(CanvasGraphics _graphics, TileDrawer drawer, ImageHolder _sprite, boolean _mirror, int _atX, int _atY, int srcX, int srcY, int sW, int sH, int index) {
        if (!_mirror) {
            drawer.drawSprite(_graphics, _sprite, _atX, _atY, srcX, srcY, sW, sH, 0, index);
        } else {
            if (_mirror) {
                drawer.drawSprite(_graphics, _sprite, _atX, _atY, srcX, srcY, sW, sH, 2, index);
            }
        }
    }

    public void drawMap(CanvasGraphics _graphics, TileDrawer drawer, boolean _mirror, int _mId, int _fId, int _x, int _y, int index) {
        if (maps == null) {
            return;
        }
        // Only a negative map index or a frame index at or past frameCount is filtered here.
        if (_mId < 0 || _fId >= maps[_mId].frameCount) {
            return;
        }
        int count = maps[_mId].frames[_fId].count;
        for (int i = 0; i < count; i++) {
            int offsetX = maps[_mId].frames[_fId].cells[i].offsetX;
            int offsetY = maps[_mId].frames[_fId].cells[i].offsetY;
            int tId = maps[_mId].frames[_fId].cells[i].tileId;
            byte kind = maps[_mId].frames[_fId].cells[i].kind;
            int rows = maps[_mId].frames[_fId].rows;
            short sW = tileInfo[kind][tId].width;
            short sH = tileInfo[kind][tId].height;
            short srcY = tileInfo[kind][tId].srcY;
            int atY = _y + offsetY;
            int atX;
            short srcX;
            if (_mirror) {
                srcX = tileInfo[kind][tId].srcX;
                // Mirrored in the same way as getTilePosition: rows 100, offsetX 10, sW 20 and _x
                // 5 give atX 75.
                atX = (rows - offsetX - sW) + _x;
            } else {
                srcX = tileInfo[kind][tId].srcX;
                atX = offsetX + _x;
            }
            // The cell's flipped flag toggles the map-level mirror, so a flagged cell inside a
            // mirrored map is drawn unmirrored.
            boolean mirror = maps[_mId].frames[_fId].cells[i].flipped;
            if (mirror) {
                mirror = !_mirror;
            } else {
                mirror = _mirror;
            }
            // sprites must hold at least kind + 1 entries, as loaded by loadSprites.
            drawTile(_graphics, drawer, sprites[kind], mirror, atX, atY, srcX, srcY, sW, sH, index);
        }
    }

    /**
     * Builds a new array with one loaded holder per id in order, so id i serves kind i. Any
     * previous holders are not destroyed here, which is what releaseSprites does.
     */
    public void loadSprites(int[] _ids) {
        sprites = new ImageHolder[_ids.length];
        for (int i = 0; i < _ids.length; i++) {
            sprites[i] = new ImageHolder();
            sprites[i].load(_ids[i], null);
        }
    }

    /**
     * The layout is a kind-count byte, then for each kind a short count and rectangles of four
     * shorts. After that come a map-count short and, for each map, three shorts. Each frame has
     * five shorts, and each cell has three shorts, a boolean and a byte.
     */
    public void load(int _id) {
        Resources.locateEntry(_id);
        tileTypeCount = reader.readByte();
        tileInfo = new ShortRect[tileTypeCount][];
        for (int tId = 0; tId < tileTypeCount; tId++) {
            short tC = reader.readShort();
            tileInfo[tId] = new ShortRect[tC];
            short[] coords =  new short[4];
            // Only tC >> 3 rectangles are read. For example, tC = 16 reads two rectangles and
            // leaves the remaining slots null.
            for (int b = 0; b < (tC >> 3); b++) {
                for (int i = 0; i < 4; i++) {
                    coords[i] = reader.readShort();
                }
                tileInfo[tId][b] = new ShortRect(coords[0], coords[1], coords[2], coords[3]);
            }
        }
        short mC = reader.readShort();
        mapCount = mC;
        maps = new FrameData[mC];
        for (int m = 0; m < mapCount; m++) {
            short width = reader.readShort();
            short height = reader.readShort();
            short time = reader.readShort();

            maps[m] = new FrameData();
            maps[m].frameCount = width;
            maps[m].width = height;
            maps[m].height = time;
            // The three shorts are the frame count, the width and the height.
            maps[m].frames = (new Sheet[width]);
            for (int j = 0; j < width; j++) {
                short cellCount = reader.readShort();
                short rows = reader.readShort();
                short columns = reader.readShort();
                short offsetX = reader.readShort();
                short offsetY = reader.readShort();
                maps[m].frames[j] = new Sheet();
                maps[m].frames[j].count = cellCount;
                maps[m].frames[j].rows = rows;
                maps[m].frames[j].columns = columns;
                maps[m].frames[j].padX = offsetX;
                maps[m].frames[j].padY = offsetY;
                Cell[] cells = new Cell[cellCount];
                maps[m].frames[j].cells = cells;
                for (int c = 0; c < cellCount; c++) {
                    Sheet sheet = maps[m].frames[j];
                    Cell cell = new Cell();

                    cell.offsetX = reader.readShort();
                    cell.offsetY = reader.readShort();
                    cell.tileId = reader.readShort();
                    cell.flipped = reader.readBoolean();
                    cell.kind = reader.readByte();

                    sheet.cells[c] = cell;
                }
            }
        }
    }

    /**
     * Destroys each holder and nulls the array; a second call finds sprites null and does nothing.
     */
    public void releaseSprites() {
        if (sprites != null) {
            for (byte b = 0; b < sprites.length; b++) {
                if (sprites[b] != null) {
                    sprites[b].destroy();
                    sprites[b] = null;
                }
            }
            if (sprites != null) {
                sprites = null;
            }
        }
    }

    /**
     * Reads mapCount before it is reset and then nulls cells, frames and maps level by level. The
     * loops use the stored frameCount and count, so these must still match their arrays.
     */
    public void clear() {
        int count = mapCount;
        releaseSprites();

        if (maps != null) {
            for (int i = 0; i < count; i++) {
                int fC = maps[i].frameCount;
                for (int j = 0; j < fC; j++) {
                    for (int k = 0; k < maps[i].frames[j].count; k++) {
                        if (maps[i].frames[j].cells[k] != null) {
                            maps[i].frames[j].cells[k] = null;
                        }
                    }
                    maps[i].frames[j].count = 0;
                    if (maps[i].frames[j].cells != null) {
                        maps[i].frames[j].cells = null;
                    }
                }
                maps[i].frameCount = 0;
                if (maps[i].frames != null) {
                    maps[i].frames = null;
                }
            }
            maps = null;
        }
        if (tileInfo != null) {
            for (int j = 0; j < tileInfo.length; j++) {
                if (tileInfo[j] != null) {
                    tileInfo[j] = null;
                }
            }
            tileInfo = null;
        }
        mapCount = 0;
    }
}
