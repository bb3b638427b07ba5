import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap implements GameEntity {
    // scroll coordinates
	public int  scrollX, scrollY;
	// scroll velocity
	public int  velocityX, velocityY;
	
	public int  tileWidth, tileHeight;
	public int  pixelWidth, pixelHeight;
	public int  rowCount, columnCount;

	// tile map data
	public byte tiles[];
	public short overlay[];
	public short overlaySource[];
	
	public boolean overlayEnabled = false;

	// image data for tile map
	public Image tileImage = null;

	public ShooterCanvas effectSpawner;
	
	public ScrollingBackground backLayer;
	public ScrollingBackground frontLayer;
	
	public TileMap(ShooterCanvas effectSpawner, int tileWidth, int tileHeight, int rowCount, int columnCount,
			byte[] tiles, short[] tileOverlays, Image tileImage, Image backTile) {
	    // The size is fixed here, so a later overlaySource must not be longer than the first map's
	    // cell count.
	    overlay = new short[rowCount * columnCount];
		
		this.effectSpawner = effectSpawner;
		
		this.backLayer = new ScrollingBackground(backTile);
		this.frontLayer = new ScrollingBackground(backTile);
		
		this.reset(tileWidth, tileHeight, rowCount, columnCount, tiles, tileOverlays, tileImage, backTile);
	}
	
	public void reset(int tileWidth, int tileHeight, int rowCount, int columnCount,
			byte[] tiles, short[] tileOverlays, Image tileImage, Image backTile) {
		this.scrollX = 0;
		this.scrollY = 0;
		this.velocityX = 0;
		this.velocityY = 0;

		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		
		this.rowCount = rowCount;
		this.columnCount = columnCount;
		
		this.pixelWidth = this.columnCount * this.tileWidth;
		this.pixelHeight = this.rowCount * this.tileHeight;
		
		this.tiles = tiles;
		this.overlaySource = tileOverlays;
		this.tileImage = tileImage;
		
		this.restoreOverlay();
		
		// back layer
		this.backLayer.img = backTile;
		this.frontLayer.img = backTile;
		this.backLayer.xFixed = 0;
		// The front layer starts one image width to the right, in the same 8.8 units.
		this.frontLayer.xFixed = backTile.getWidth() << 8;
	}
	
	public void restoreOverlay() {
		// copy all overlay data
		if (overlaySource != null) {
		    for (int i = 0; i < overlaySource.length; i++) {
			    overlay[i] = overlaySource[i];
		    }
		}
		
		// reset scroll position
		this.scrollX = 0;
		this.scrollY = 0;	
	}
	
	// returns true if the tile under the given screen position is solid
	public boolean isBlocked(int x, int y) {
		// convert screen pixels to tile coordinates, taking the scroll offset into account
		int offsetY = Math.abs(getOffsetY());
		
		// The offset is never positive, so its absolute value is how far the map has scrolled.
		// Points outside the map count as not blocked.
		int yTile = (y + offsetY) / tileHeight; 
		int xTile = (x + Math.abs(getOffsetX())) / tileWidth;
		
		if (y + offsetY < 0 || yTile > this.rowCount - 1 ||
		x + Math.abs(getOffsetX()) < 0 || xTile > this.columnCount- 1) {
		        return false;
		}
		        
		if (this.tiles[(yTile * columnCount) + xTile] > 0) {
		        return true;
		}

		return false;
	}
        
    
	public void paint (Graphics g) {
	    // scroll position in pixels
	    int origX = scrollX >> 8;
	    int origY = scrollY >> 8;
		
		// visible tile range - 176 x 132 is the screen size
		int startX1 = 0;
		int startY1 = 0;
		int endX1 = 176 / tileWidth;
		int endY1 = 132 / tileHeight;
		
		if (origX < 0) {
			startX1 = Math.abs(origX) / tileWidth;
			endX1 = startX1 + 176 / tileWidth;
		}
		
		// The extra column is skipped at the right edge, where it would index past the map. With
		// 16-pixel tiles, 176 / 16 shows 11 whole columns, and a partial offset needs 12.
		if (origX > -(pixelWidth - 176)) {
			// one more column for a partly visible tile
			endX1++;
		}
		
		if (origY < 0) {
			startY1 = Math.abs(origY) / tileHeight;
			// the row that holds the bottom pixel line
			endY1 = (Math.abs(origY) + 131) / tileHeight;
		}
		// 132 is no multiple of 16, so the bottom edge shows part of a row too. Only a row past
		// the map is skipped.
		if (endY1 < rowCount) {
			// one more row for a partly visible tile
			endY1++;
		}
		
	    //Draw background layers first
		backLayer.draw(g);
		frontLayer.draw(g);
	    
		// draw tile image
	    if (this.tileImage != null) {
			for (int j = startY1; j < endY1; j++) {
			    for (int i = startX1; i < endX1; i++) {
			        short k = this.tiles[(j * columnCount) + i];
			        int x = origX + (i * tileWidth);
			        int y = origY + (j * tileHeight);
			        
			        if (overlayEnabled && overlay != null) {
				        // check for tile overlays
				        int index = j * columnCount + i;
				        if (overlay[index] > 0) {
				            // do tile overlay effect
					        int top = overlay[index] >> 8;
					        if (top > 0) {
					        	// remove this top tile
					            overlay[index] = 0;
					            
					            // spawn the pattern held in the high byte
					            effectSpawner.spawnPattern(x, y, top);                
					        }
				        }				        
			        }
	                
			        if (k > 0) {
			              // display a particular tile in its correct position
			              g.setClip(x, y, tileWidth, tileHeight);
			              // The tile image is a vertical strip with tile k at row k, so it is
			              // shifted up by k tile heights and clipped to one tile. Index 0 is never
			              // drawn.
			              g.drawImage(tileImage, x, y - (k * tileHeight), Graphics.TOP | Graphics.LEFT);
			        }
				}
			}
	    }
	}
			
	public void scrollLayers() {
	    this.backLayer.scroll();
	    this.frontLayer.scroll();
	}
	
	public void update() {
	    //Update scroll position	
		scrollX += velocityX;
		scrollY += velocityY;
		
		// reached left map boundary
		if (scrollX >> 8 > 0) {
		    scrollX = 0;
			velocityX = 0;
		}
		// reached right map boundary
		if (scrollX >> 8 < -(pixelWidth - 176)) {
		    scrollX = -(pixelWidth - 176) << 8;
			velocityX = 0;
		}
		
		// reached top map boundary
		if (scrollY >> 8 > 0) {
		    scrollY = 0;
			velocityY = 0;
		}
		// reached bottom map boundary
		if (scrollY >> 8 < -(pixelHeight - 132)) { 
		    scrollY = -(pixelHeight - 132) << 8;
			velocityY = 0;
		}
	} 
	
	public int getOffsetX() {
	    return scrollX >> 8;
	}
	
	public int getOffsetY() {
	    return scrollY >> 8;
	}
	
	public void disableOverlay() {
		overlayEnabled = false;
	}
	
	public void enableOverlay() {
		overlayEnabled = true;
	}
}
