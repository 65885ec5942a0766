package com.renreria.ink.serialization;

import android.graphics.Bitmap;

import com.renreria.ink.rasterization.BlendMode;
import com.renreria.ink.rasterization.ParticleBrush;
import com.renreria.ink.rasterization.RotationMode;

/**
 * Contains all the necessary data of a 2d brush paint.
 * 
 */
public class BrushData {
    
    /**
     * A Bitmap array that holds the fill textures.
     */
    private Bitmap[] fillBitmaps;
    
    /**
     * A Bitmap array that holds the shape textures.
     */
    private Bitmap[] shapeBitmaps;
    
    /**
     * The fill texture width.
     */
    private float fillTextureWidth;
    
    /**
     * The fill texture height.
     */
    private float fillTextureHeight;
    
    /**
     * The rotation mode to be used.
     * @see {@link RotationMode}
     */
    private RotationMode rotationMode;
    
    /**
     * The blend mode to be used.
     * @see {@link BlendMode}
     */
    private BlendMode blendMode;
    
    /**
     * The scattering amount to be used.
     */
    private float scattering;
    
    /**
     * The spacing amount to be used.
     */
    private float spacing;
    
    /**
     * Indicates whether the fill should be randomized.
     */
    private boolean randomizeFill;
    
    /**
     * Indicates whether this instance of BrushData has been recycled.
     */
    private boolean recycled;
    
    /**
     * Create a new BrushData.
     * 
     * @param stampTextures
     *            The stamp textures.
     * @param fillTextures
     *            The fill textures.
     * @param fillTextureWidth
     *            The width of the fill texture.
     * @param fillTextureHeight
     *            The height of the fill texture.
     * @param spacing
     *            The spacing of the stamps.
     * @param scattering
     *            The scattering of the stamps.
     * @param randomizeFill
     *            Indicates if the fill should be randomized.
     * @param rotationMode
     *            Rotation mode.
     * @param blendMode
     *            The blend mode.
     */
    public BrushData(Bitmap[] stampTextures, Bitmap[] fillTextures, float fillTextureWidth, float fillTextureHeight, float spacing, float scattering, boolean randomizeFill, RotationMode rotationMode, BlendMode blendMode) {
        // Copies the bitmaps before any field is set; a null array or a null element throws here
        // and no instance is made.
        setTextures(stampTextures, fillTextures);
        this.fillTextureWidth = fillTextureWidth;
        this.fillTextureHeight = fillTextureHeight;
        this.spacing = spacing;
        this.scattering = scattering;
        this.rotationMode = rotationMode;
        this.blendMode = blendMode;
        this.randomizeFill = randomizeFill;
        this.recycled = false;
    }
    
    /**
     * Construct BrushData from an existing ParticleBrush object.
     * 
     * @param particleBrush
     *            The ParticleBrush object that contains the needed brush data.
     * @param shapeTextures
     *            Stamp textures.
     * @param fillTextures
     *            Fill textures.
     */
    public BrushData(ParticleBrush particleBrush, Bitmap[] shapeTextures, Bitmap[] fillTextures){
        // The textures come from the arguments, not from the brush; only the scalar settings and
        // modes are read from particleBrush.
        setTextures(shapeTextures, fillTextures);
        fillTextureWidth = particleBrush.getFillTextureWidth();
        fillTextureHeight = particleBrush.getFillTextureHeight();
        rotationMode = particleBrush.getRotationMode();
        blendMode = particleBrush.getBlendingMode();
        scattering = particleBrush.getScattering();
        spacing = particleBrush.getSpacing();
        randomizeFill = particleBrush.shouldRandomizeFill();
        recycled = false;
    }
    
    /**
     * Create a ParticleBrush object using the stored brush data while allocating textures.
     * 
     * @return A ParticleBrush object from the stored brush data 
     */
    public ParticleBrush createAndAllocateParticleBrush(){
        // Fails fast on a recycled instance, whose texture arrays are empty and would make the [0]
        // lookup below throw.
        checkRecycled();
        
        ParticleBrush paint = new ParticleBrush();
        // This sets the size that the paint itself uses; it is separate from the pixel size passed
        // to allocateTextures below.
        paint.setFillTextureSize(fillTextureWidth, fillTextureHeight);
        paint.setScattering(scattering);
        paint.setSpacing(spacing);
        paint.setBlendingMode(blendMode);
        paint.setRotationMode(rotationMode);
        paint.setRandomizeFill(randomizeFill);
        // The allocation size is taken from the first fill bitmap, not from fillTextureWidth and
        // fillTextureHeight, so an empty fill array throws ArrayIndexOutOfBoundsException. For
        // example, a 64x32 bitmap at index 0 allocates at 64x32 even if the stored size is 1x1.
        paint.allocateTextures(getShapeTextures(), getFillTextures(), getFillTextures()[0].getWidth(), getFillTextures()[0].getHeight());
        
        return paint;
    }
    
    /**
     * Whether fill should be randomized.
     * 
     * @return True if fill should be randomized.
     */
    public boolean shouldRandomizeFill(){
        checkRecycled();
        return randomizeFill;
    }
    
    /**
     * Set whether fill should be randomized.
     * 
     * @param randomizeFill
     *            True if fill should be randomized.
     */
    public void setRandomizeFill(boolean randomizeFill){
        checkRecycled();
        this.randomizeFill = randomizeFill;
    }

    /**
     * Set the brush's textures. Copies of the given bitmaps are stored.
     * 
     * @param shapeTextures
     *            The stamp textures.
     * @param fillTextures
     *            The fill textures.
     */
    public void setTextures(Bitmap[] shapeTextures, Bitmap[] fillTextures) {
        checkRecycled();
        // Each bitmap is copied as mutable with its own config, so later changes to the caller's
        // bitmaps do not reach this instance. An empty array gives an empty array here, and a null
        // element throws NullPointerException.
        fillBitmaps = new Bitmap[fillTextures.length];
        for(int i=0; i < fillTextures.length; i++) {
            fillBitmaps[i] = fillTextures[i].copy(fillTextures[i].getConfig(), true);
        }

        // Shape textures are copied the same way as fill textures. Fill textures are copied first,
        // so if a shape copy throws, the new fill array has already replaced the old one.
        shapeBitmaps = new Bitmap[shapeTextures.length];
        for(int i=0; i < shapeTextures.length; i++) {
            shapeBitmaps[i] = shapeTextures[i].copy(shapeTextures[i].getConfig(), true);
        }
    }

    /**
     * Get the spacing of the particles.
     * 
     * @return The spacing of the particles.
     */
    public float getSpacing() {
        checkRecycled();
        return spacing;
    }

    /**
     * Set the spacing of the particles.
     * 
     * @param spacing
     *            The spacing of the particles.
     */
    public void setSpacing(float spacing) {
        checkRecycled();
        this.spacing = spacing;
    }

    /**
     * Get the scattering factor of the particles.
     *        
     * @return The scattering factor of the particles.
     */
    public float getScattering() {
        checkRecycled();
        return scattering;
    }

    /**
     * Set the scattering factor of the particles.
     * 
     * @param scattering
     *            The scattering factor of the particles.
     */
    public void setScattering(float scattering) {
        checkRecycled();
        this.scattering = scattering;
    }

    /**
     * Get the rotation mode applied to the particles.
     * 
     * @return The rotation mode applied to the particles.
     */
    public RotationMode getRotationMode() {
        checkRecycled();
        return rotationMode;
    }

    /**
     * Sets the rotation mode to be applied to the particles.
     * 
     * @param rotationMode
     *            The rotation mode to be applied to the particles.
     */
    public void setRotationMode(RotationMode rotationMode) {
        checkRecycled();
        this.rotationMode = rotationMode;
    }

    /**
     * Get the blend mode applied to the particles.
     * 
     * @return The blend mode applied to the particles.
     */
    public BlendMode getBlendMode() {
        checkRecycled();
        return blendMode;
    }

    /**
     * Set the blend mode applied to the particles.
     * 
     * @param blendMode
     *            The blend mode applied to the particles.
     */
    public void setBlendMode(BlendMode blendMode) {
        checkRecycled();
        this.blendMode = blendMode;
    }

    /**
     * Get the with of the fill texture.
     * 
     * @return The with of the fill texture.
     */
    public float getFillTextureWidth() {
        checkRecycled();
        return fillTextureWidth;
    }

    /**
     * Set the with of the fill texture.
     * 
     * @param fillTextureWidth
     *            The with of the fill texture.
     */
    public void setFillTextureWidth(float fillTextureWidth) {
        checkRecycled();
        this.fillTextureWidth = fillTextureWidth;
    }

    /**
     * Get the height of the fill texture.
     * 
     * @return The height of the fill texture.
     */
    public float getFillTextureHeight() {
        checkRecycled();
        return fillTextureHeight;
    }

    /**
     * Set the height of the fill texture.
     * 
     * @param fillTextureHeight
     *            The height of the fill texture.
     */
    public void setFillTextureHeight(float fillTextureHeight) {
        checkRecycled();
        this.fillTextureHeight = fillTextureHeight;
    }

    /**
     * Returns a Bitmap array of fill textures.
     * 
     * @return A Bitmap array of fill textures.
     */
    public Bitmap[] getFillTextures() {
        // Returns the internal array, not a copy; changing its elements changes what is encoded
        // and allocated later.
        checkRecycled();
        return fillBitmaps;
    }

    /**
     * Returns a Bitmap array of shape textures.
     * 
     * @return A Bitmap array of shape textures.
     */
    public Bitmap[] getShapeTextures() {
        checkRecycled();
        return shapeBitmaps;
    }
    
    /**
     * Call to release the allocated memory.
     */
    public void recycle(){
        // Safe to call more than once; only the first call has any effect, and every accessor
        // after it throws.
        if(!recycled){
            // The arrays are swapped for empty ones rather than set to null. The bitmaps are not
            // recycled here, only dropped from this instance.
            fillBitmaps = new Bitmap[0];
            shapeBitmaps = new Bitmap[0];
            recycled = true;
        }
    }
    
    /**
     * All public accessors and setters call this, so any use after recycle() fails with a
     * RuntimeException instead of handing out empty arrays.
     */
    private void checkRecycled(){
        if(recycled){
            throw new RuntimeException("This BrushData instance has been recycled.");
        }
    }
    
    /**
     * Release allocated memory.
     * 
     * @throws Throwable
     *             If this method throws an exception.
     */
    @Override
    protected void finalize() throws Throwable {
        // Garbage collection only drops the bitmap references; there is no native resource owned
        // here.
        recycle();
        super.finalize();
    }
    
}
