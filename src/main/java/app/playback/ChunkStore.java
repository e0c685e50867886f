/*
 * Contract for keeping chunk entries by media index, with listener registration and position range
 * updates.
 */
package app.playback;

public interface ChunkStore {
    void addListener(ChunkEntry newChunkListener);

    void updateRange(int rangeSize, long startPosition, long endPosition);

    ChunkEntry getChunk(int mediaIndex);

    void remove(int mediaIndex);
}
