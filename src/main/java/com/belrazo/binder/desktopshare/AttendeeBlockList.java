/*
 * Keeps block descriptors in one list indexed by block number, and grows it on demand so any
 * non-negative index can be read. getBlock and updateBlock address blocks by index, while
 * hasMatchingBlock and updateOrAddBlock scan linearly for a matching position field. clear and
 * reset both empty the shared list.
 */
package com.belrazo.binder.desktopshare;

import android.graphics.Rect;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AttendeeBlockList {
	private  List<Object> blocks = new ArrayList<Object>();
	
	public void clear() {
		this.blocks.clear();
	}
	
	// Returns the block at the index, appending empty blocks up to it when needed
	public RenderModels.BlockInfo getBlock(int sequenceNo) {
		// With 3 blocks stored and sequenceNo 5, the last branch appends blocks 3, 4 and 5, each
		// with blockIndex equal to its slot, and returns block 5.
		if(sequenceNo < blocks.size())
			return (RenderModels.BlockInfo) blocks.get(sequenceNo);
		else if( sequenceNo == blocks.size()) {
			RenderModels.BlockInfo blk = new RenderModels.BlockInfo(); 
			blk.blockIndex = sequenceNo;
			blocks.add(blk);
			return blk;
		}
		else {
			for(int i=blocks.size(); i<sequenceNo+1; i++) {
				RenderModels.BlockInfo blk = new RenderModels.BlockInfo();
				blk.blockIndex = i;
				blocks.add(blk);
			}
			return (RenderModels.BlockInfo) blocks.get(sequenceNo);
		}
	}
	public  int size() {
		return blocks.size();
	}

    public void updateBlock(RenderModels.BlockInfo blockInfo) {
        // The incoming block replaces the stored one only when its blockPduId is greater; the
        // getBlock call first grows the list, so the set at that index stays in range.
        if(getBlock(blockInfo.blockIndex).blockPduId < blockInfo.blockPduId ) {
            blocks.set(blockInfo.blockIndex, blockInfo);
            RenderModels.BlockInfo blk = getBlock(blockInfo.blockIndex);
            if( blk.cacheIndex == 0 && blk.blockPduId == 0 ) {
                blk.cacheIndex = blockInfo.cacheIndex;
            }

        }
        if( blockInfo.cacheIndex == 0 && blockInfo.size == 0 ) {
            Log.d("", "AttendeePushBlock ");
        }
    }

	public void reset() {
		this.blocks.clear();
	}

    /**
     * Only the first block whose position matches decides the result; later blocks with the same
     * position are never checked.
     */
    public boolean hasMatchingBlock(int position, int size) {
        for(int i=0; i<blocks.size(); i++) {
            RenderModels.BlockInfo block = (RenderModels.BlockInfo) blocks.get(i);
            if(block != null &&
              block.position == position) {
              	return (block.size == size);
            }
        }
        return false;
    }

	public RenderModels.BlockInfo updateOrAddBlock(int type, int pduId, int position,
			Rect rect, int cacheIndex, int size) {
		for(int i=0; i<blocks.size(); i++) {
			RenderModels.BlockInfo block = (RenderModels.BlockInfo) blocks.get(i);
			if(block != null &&
			   block.position == position) {
				block.blockPduId = pduId;
				block.cacheIndex = cacheIndex;
				block.size = size;
				block.type = type;
				// A new Rect is built so that later changes to the caller's rect do not alter the
				// stored block.
				block.blockRect = new Rect(rect);
				return block;
			}
		}
		
		// When no position matches, getBlock(size) appends exactly one new block at the end, which
		// is then filled in.
		RenderModels.BlockInfo block = getBlock(blocks.size());
		if(block != null) {
			block.position = position;
			block.blockPduId = pduId;
			block.cacheIndex = cacheIndex;
			block.size = size;
			block.type = type;
			block.blockRect = new Rect(rect);	
			return block;
		}
		else
			return null;
	}
}
