package unnamed;

public abstract class BaseEntity {

    protected static GameMain game;
    public short stage;
    public short pixelPosition;
    public byte gridPosition;
    protected byte frameIndex;
    protected byte animFrame;

    protected void updateGridPosition() {
        // Subtraction binds before the shift: (100 - 20) >> 3 gives cell 10.
        gridPosition = (byte) (pixelPosition - GameScene.mapOffsetY >> 3);
    }
}
