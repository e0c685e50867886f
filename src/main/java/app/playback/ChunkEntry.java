package app.playback;

/**
 * A chunk held by a {@link ChunkStore}, and the listener type its addListener takes.
 */
public interface ChunkEntry {
}
