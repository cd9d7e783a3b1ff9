/*
 * Decodes every interface component in the "data" file of an archive into the static widgets
 * table, indexed by component id, and builds the 3D models that some components show. load reads
 * records one after another: a common header, then blocks chosen by type and buttonType, so the
 * read order must match the file layout exactly. Sprites named during loading are resolved through
 * getSprite and a sprite cache that exists only while load runs. buildModel gets a model through
 * getModel, which stores results in modelCache keyed by type and id, and then may animate and
 * light a wrapper around it. cacheModel lets the caller seed that cache with a type 5 model.
 */
package nightmare.launcher;

public final class Widget {
    public String   actionAlt;
    public int[]    minValues;
    public int[]    maxValues;     
    public int      altColour;     
    public int      group;
    public int[]    keys;          
    public int      scrollCap;     
    public int      width;
    public int[]    slotIds;
    public String   actionText;    
    public int      animStart;
    public int[]    slotYPads;
    public boolean  inherit;       
    public Sprite   hoverSprite;   
    public int      scriptId;      
    public boolean  flipped;
    public String[] actions;
    public int[]    slotAmounts;
    public Sprite[] sprites;
    public int      type;
    public boolean  tiled;
    public byte     alignment;
    public int      iconId;        
    public boolean  swappable;     
    public int      layer;         
    public String   defaultText;
    public int      altIconId;     
    public int      modelId;       
    public int      fontId;
    public boolean  checked;       
    public int      animFrames;
    public Sprite   sprite;        
    public int      height;
    public int      spacing;       
    public Texture  texture;
    public int      hoverColour;
    public int      animDelay;
    public int      count;
    public int      childId;       
    /**
     * Indexed by widget id; load replaces the whole array, sized by the count at the head of the
     * data file, and any id that never appears in the file stays null.
     */
    public static Widget[]      widgets;
    public boolean  infinite;      
    public int[]    paramKeys;     
    public String   secondaryMessage;
    public int[][]  nested;
    public boolean  draggable;     
    public int      colour;
    public String   message;
    public int[]    paramValues;   
    public int      id;
    public boolean  usable;        
    public int      opacity;
    /**
     * Non-null only while load runs, because load creates it first and drops it at the end, so
     * getSprite must not be called outside load.
     */
    private static LruCache spriteCache;
    public int      rows;
    public int      columns;
    public int      buttonType;
    public int      scriptVar;
    public int      modelType;
    public int[]    slotXPads;     
    private int     altModelType;
    public int      parent;
    private int     altModelId;
    
    /**
     * Swaps both the item id and the amount so the two parallel arrays stay aligned. load
     * allocates these arrays only for types 2 and 7, each with width * height entries, and both
     * indices must fall in that range.
     */
    public final void swapSlots(int from, int to) {
        int temp = this.slotIds[from];
        this.slotIds[from] = this.slotIds[to];
        this.slotIds[to] = temp;
        temp = this.slotAmounts[from];
        this.slotAmounts[from] = this.slotAmounts[to];
        this.slotAmounts[to] = temp;
    }
    
    public static void load(Archive archive, Texture[] textures, Archive mediaArchive) {
        Widget.spriteCache = new LruCache(50000);
        PacketBuffer buffer = new PacketBuffer(archive.getFile("data"));
        int parentId = -1;
        // The count only sizes the table; the loop below stops at the end of the buffer rather
        // than after this many records, so every id it reads must be below this count.
        int widgetCount = buffer.readUnsignedShort();
        Widget.widgets = new Widget[widgetCount];
        while (buffer.position < buffer.buffer.length) {
            int widgetId = buffer.readUnsignedShort();
            // 65535 marks the start of a new parent's children
            if (widgetId == 65535) {
                // parentId stays in force for every following record until the next marker, so
                // records are grouped by parent.
                parentId = buffer.readUnsignedShort();
                widgetId = buffer.readUnsignedShort();
            }
            Widget widget = new Widget();
            Widget.widgets[widgetId] = widget;
            widget.id = widgetId;
            widget.parent = parentId;
            widget.type = buffer.readUnsignedByte();
            widget.buttonType = buffer.readUnsignedByte();
            widget.layer = buffer.readUnsignedShort();
            widget.width = buffer.readUnsignedShort();
            widget.height = buffer.readUnsignedShort();
            widget.alignment = (byte) buffer.readUnsignedByte();
            // A zero byte means no child (-1); otherwise a second byte follows and the pair
            // decodes as (first - 1) * 256 + second, because subtraction binds tighter than the
            // shift. For example, bytes 3 and 10 give 2 * 256 + 10 = 522.
            widget.childId = buffer.readUnsignedByte();
            if (widget.childId != 0) {
                widget.childId = (widget.childId - 1 << 8) + buffer.readUnsignedByte();
            } else {
                widget.childId = -1;
            }
            // Parameter list: a count byte, then for each entry a byte key and an unsigned short
            // value; with a zero count both arrays stay null.
            int value = buffer.readUnsignedByte();
            int i;
            if (value > 0) {
                widget.paramKeys = new int[value];
                widget.paramValues = new int[value];
                for (i = 0; i < value; ++i) {
                    widget.paramKeys[i] = buffer.readUnsignedByte();
                    widget.paramValues[i] = buffer.readUnsignedShort();
                }
            }
            // Nested lists: a count byte, then for each list an unsigned short length followed by
            // that many unsigned shorts.
            value = buffer.readUnsignedByte();
            int k;
            int size;
            if (value > 0) {
                widget.nested = new int[value][];
                for (i = 0; i < value; ++i) {
                    size = buffer.readUnsignedShort();
                    widget.nested[i] = new int[size];
                    for (k = 0; k < size; ++k) {
                        widget.nested[i][k] = buffer.readUnsignedShort();
                    }
                }
            }
            // The blocks below are tested in sequence, not as alternatives, so one type can read
            // several of them; type 4, for example, reads the shared texture block, its two
            // messages, the font and the colours. Their order must follow the file exactly.
            if (widget.type == 0) {
                widget.scrollCap = buffer.readUnsignedShort();
                widget.inherit = buffer.readUnsignedByte() == 1;
                // Count of key/min/max triples; the bounds are read as signed shorts, so they can
                // be negative.
                i = buffer.readUnsignedShort();
                widget.keys = new int[i];
                widget.minValues = new int[i];
                widget.maxValues = new int[i];
                for (size = 0; size < i; ++size) {
                    widget.keys[size] = buffer.readUnsignedShort();
                    widget.minValues[size] = buffer.readShort();
                    widget.maxValues[size] = buffer.readShort();
                }
            }
            if (widget.type == 1) {
                // Type 1 consumes three bytes here without storing them; its texture and font are
                // read by the shared blocks further down.
                buffer.readUnsignedShort();
                buffer.readUnsignedByte();
            }
            if (widget.type == 2) {
                // Slot arrays hold one entry per grid cell, width * height, and start zeroed.
                widget.slotIds = new int[widget.width * widget.height];
                widget.slotAmounts = new int[widget.width * widget.height];
                widget.draggable = buffer.readUnsignedByte() == 1;
                widget.swappable = buffer.readUnsignedByte() == 1;
                widget.infinite = buffer.readUnsignedByte() == 1;
                widget.usable = buffer.readUnsignedByte() == 1;
                widget.rows = buffer.readUnsignedByte();
                widget.columns = buffer.readUnsignedByte();
                // Exactly 20 optional sprite entries follow, each led by a flag byte. Only a flag
                // of 1 brings offsets and a sprite name; any other value leaves that entry's pads
                // at 0 and its sprite null.
                widget.slotXPads = new int[20];
                widget.slotYPads = new int[20];
                widget.sprites = new Sprite[20];
                for (i = 0; i < 20; ++i) {
                    size = buffer.readUnsignedByte();
                    if (size == 1) {
                        widget.slotXPads[i] = buffer.readShort();
                        widget.slotYPads[i] = buffer.readShort();
                        String spriteName = buffer.readString();
                        // sprite references are stored as "name,index"
                        if (mediaArchive != null && spriteName.length() > 0) {
                            k = spriteName.lastIndexOf(",");
                            widget.sprites[i] = getSprite(Integer.parseInt(spriteName.substring(k + 1)), mediaArchive, spriteName.substring(0,
                                    k));
                        }
                    }
                }
                // Five action strings are always read, and empty ones become null.
                widget.actions = new String[5];
                for (i = 0; i < 5; ++i) {
                    widget.actions[i] = buffer.readString();
                    if (widget.actions[i].length() == 0) {
                        widget.actions[i] = null;
                    }
                }
            }
            if (widget.type == 3) {
                widget.checked = buffer.readUnsignedByte() == 1;
            }
            // The texture byte is an index into the textures array passed to load, so that array
            // must be long enough for every index in the file.
            if (widget.type == 4 || widget.type == 1) {
                widget.flipped = buffer.readUnsignedByte() == 1;
                widget.texture = textures[buffer.readUnsignedByte()];
                widget.tiled = buffer.readUnsignedByte() == 1;
            }
            if (widget.type == 4) {
                widget.message = buffer.readString();
                widget.secondaryMessage = buffer.readString();
            }
            // Type 7 reads its own font value inside its block instead of here.
            if (widget.type == 1 || widget.type == 3 || widget.type == 4) {
                widget.fontId = buffer.readInt();
            }
            if (widget.type == 3 || widget.type == 4) {
                widget.colour = buffer.readInt();
                widget.hoverColour = buffer.readInt();
                widget.altColour = buffer.readInt();
            }
            // Type 5 always reads two names, normal then hover, each in the same name,index form
            // as the inventory sprites.
            if (widget.type == 5) {
                String spriteName = buffer.readString();
                if (mediaArchive != null && spriteName.length() > 0) {
                    size = spriteName.lastIndexOf(",");
                    widget.sprite = getSprite(Integer.parseInt(spriteName.substring(size + 1)), mediaArchive, spriteName.substring(0, size));
                }
                String hoverName = buffer.readString();
                if (mediaArchive != null && hoverName.length() > 0) {
                    size = hoverName.lastIndexOf(",");
                    widget.hoverSprite = getSprite(Integer.parseInt(hoverName.substring(size + 1)), mediaArchive, hoverName.substring(0, size));
                }
            }
            if (widget.type == 6) {
                value = buffer.readUnsignedByte();
                // A zero byte leaves modelType at its default 0, which matches no branch in
                // getModel, so buildModel then returns null.
                if (value != 0) {
                    widget.modelType = 1;
                    widget.modelId = (value - 1 << 8) + buffer.readUnsignedByte();
                }
                value = buffer.readUnsignedByte();
                if (value != 0) {
                    widget.altModelType = 1;
                    widget.altModelId = (value - 1 << 8) + buffer.readUnsignedByte();
                }
                value = buffer.readUnsignedByte();
                if (value != 0) {
                    widget.altIconId = (value - 1 << 8) + buffer.readUnsignedByte();
                } else {
                    widget.altIconId = -1;
                }
                value = buffer.readUnsignedByte();
                if (value != 0) {
                    widget.iconId = (value - 1 << 8) + buffer.readUnsignedByte();
                } else {
                    widget.iconId = -1;
                }
                widget.animFrames = buffer.readUnsignedShort();
                widget.animDelay = buffer.readUnsignedShort();
                widget.animStart = buffer.readUnsignedShort();
            }
            if (widget.type == 7) {
                widget.slotIds = new int[widget.width * widget.height];
                widget.slotAmounts = new int[widget.width * widget.height];
                // Type 7 reads the same flipped, texture and tiled fields as types 1 and 4, but
                // inline, followed by its font and then rows and columns as signed shorts.
                widget.flipped = buffer.readUnsignedByte() == 1;
                widget.texture = textures[buffer.readUnsignedByte()];
                widget.tiled = buffer.readUnsignedByte() == 1;
                widget.fontId = buffer.readInt();
                widget.rows = buffer.readShort();
                widget.columns = buffer.readShort();
                widget.swappable = buffer.readUnsignedByte() == 1;
                widget.actions = new String[5];
                for (i = 0; i < 5; ++i) {
                    widget.actions[i] = buffer.readString();
                    if (widget.actions[i].length() == 0) {
                        widget.actions[i] = null;
                    }
                }
            }
            // Read after all the type blocks, so a type 2 widget carries these strings whatever
            // its buttonType.
            if (widget.buttonType == 2 || widget.type == 2) {
                widget.actionText = buffer.readString();
                widget.actionAlt = buffer.readString();
                widget.opacity = buffer.readUnsignedShort();
            }
            if (widget.type == 8) {
                widget.message = buffer.readString();
            }
            // An empty stored label falls back to a fixed word per button type, so these four
            // button types always end with non-empty defaultText.
            if (widget.buttonType == 1 || widget.buttonType == 4 || widget.buttonType == 5 || widget.buttonType == 6) {
                widget.defaultText = buffer.readString();
                if (widget.defaultText.length() == 0) {
                    if (widget.buttonType == 1) {
                        widget.defaultText = "Ok";
                    }
                    if (widget.buttonType == 4) {
                        widget.defaultText = "Select";
                    }
                    if (widget.buttonType == 5) {
                        widget.defaultText = "Select";
                    }
                    if (widget.buttonType == 6) {
                        widget.defaultText = "Continue";
                    }
                }
            }
        }
        
        // Only the widgets' own references keep the loaded sprites after this.
        Widget.spriteCache = null;
    }
    
    /**
     * Looks up (type << 16) + id in modelCache and builds the model on a miss; for example, type 1
     * with id 42 gives the key 65578. Type 0 or an unknown type matches no branch and yields null.
     * Null results are never cached, so they are rebuilt on each call.
     */
    private static Model getModel(int type, int id) {
        Model model = (Model) Widget.modelCache.get((type << 16) + id);
        if (model != null) {
            return model;
        } else {
            if (type == 1) {
                model = Model.forId(id);
            }
            if (type == 2) {
                model = ModelSource.forId(id).toModel();
            }
            if (type == 3) {
                // Type 3 ignores id and builds from Client.currentWidget. The result is cached
                // under (3 << 16) + id, so later calls with that id reuse it while it stays in the
                // cache, even if the state has changed.
                WidgetState state = Client.currentWidget;
                Model built;
                if (!state.visible) {
                    built = null;
                } else if (state.transform != null) {
                    built = state.transform.toModel();
                } else {
                    // first check that every part model is available
                    int missing = 0;
                    // Equip ids from 256 to 511 index Requirement.requirements after subtracting
                    // 256, ids from 512 up name an Option after subtracting 512, and smaller ids
                    // contribute nothing.
                    for (int slot = 0; slot < 12; ++slot) {
                        int equipId = state.equipIds[slot];
                        if (equipId >= 256 && equipId < 512) {
                            Requirement requirement = Requirement.requirements[equipId - 256];
                            int ready = 1;
                            for (int part = 0; part < 5; ++part) {
                                if (requirement.skills[part] != -1 && !Model.isAvailable(requirement.skills[part])) {
                                    ready = 0;
                                }
                            }
                            if (ready == 0) {
                                missing = 1;
                            }
                        }
                        if (equipId >= 512) {
                            Option option = Option.forId(equipId - 512);
                            int gender = state.cacheId;
                            int primary = option.primaryId;
                            int secondary = option.secondaryId;
                            // A cacheId of 1 selects the alternate pair of model ids.
                            if (gender == 1) {
                                primary = option.altPrimaryId;
                                secondary = option.altSecondaryId;
                            }
                            int ready;
                            if (primary == -1) {
                                ready = 1;
                            } else {
                                int available = 1;
                                if (!Model.isAvailable(primary)) {
                                    available = 0;
                                }
                                if (secondary != -1 && !Model.isAvailable(secondary)) {
                                    available = 0;
                                }
                                ready = available;
                            }
                            if (ready == 0) {
                                missing = 1;
                            }
                        }
                    }
                    // If any part is unavailable, nothing is assembled and null is returned; null
                    // is not cached, so the next call checks again.
                    if (missing != 0) {
                        built = null;
                    } else {
                        // This second pass mirrors the check above, but now loads each model and
                        // packs the non-null ones into the front of parts.
                        Model[] parts = new Model[12];
                        int partCount = 0;
                        for (int slot = 0; slot < 12; ++slot) {
                            int equipId = state.equipIds[slot];
                            if (equipId >= 256 && equipId < 512) {
                                Requirement requirement = Requirement.requirements[equipId - 256];
                                Model[] pieces = new Model[5];
                                int pieceCount = 0;
                                for (int part = 0; part < 5; ++part) {
                                    if (requirement.skills[part] != -1) {
                                        pieces[pieceCount++] = Model.forId(requirement.skills[part]);
                                    }
                                }
                                Model combined = new Model(pieceCount, pieces);
                                // Recolouring stops at the first zero delta, so at most six pairs
                                // apply and any pair after a zero is ignored.
                                for (int part = 0; part < 6 && requirement.statDeltas[part] != 0; ++part) {
                                    combined.recolor(requirement.statDeltas[part], requirement.statIndices[part]);
                                }
                                parts[partCount++] = combined;
                            }
                            if (equipId >= 512) {
                                Option option = Option.forId(equipId - 512);
                                int gender = state.cacheId;
                                int primary = option.primaryId;
                                int secondary = option.secondaryId;
                                if (gender == 1) {
                                    primary = option.altPrimaryId;
                                    secondary = option.altSecondaryId;
                                }
                                Model optionModel;
                                if (primary == -1) {
                                    optionModel = null;
                                } else {
                                    Model primaryModel = Model.forId(primary);
                                    if (secondary != -1) {
                                        Model secondaryModel = Model.forId(secondary);
                                        Model[] pair = {primaryModel, secondaryModel};
                                        primaryModel = new Model(2, pair);
                                    }
                                    if (option.originalColours != null) {
                                        for (int part = 0; part < option.originalColours.length; ++part) {
                                            primaryModel.recolor(option.originalColours[part], option.modifiedColours[part]);
                                        }
                                    }
                                    optionModel = primaryModel;
                                }
                                if (optionModel != null) {
                                    parts[partCount++] = optionModel;
                                }
                            }
                        }
                        Model combined = new Model(partCount, parts);
                        // Each non-zero statBonus entry recolours from the first entry of its
                        // Client.statNames row to the entry it selects; index 1 also applies the
                        // matching Client.bonusNames recolour.
                        for (int part = 0; part < 5; ++part) {
                            if (state.statBonus[part] != 0) {
                                combined.recolor(Client.statNames[part][0], Client.statNames[part][state.statBonus[part]]);
                                if (part == 1) {
                                    combined.recolor(Client.bonusNames[0], Client.bonusNames[state.statBonus[part]]);
                                }
                            }
                        }
                        built = combined;
                    }
                }
                model = built;
            }
            if (type == 4) {
                model = Option.forId(id).scaled(50);
            }
            // Type 5 is never built here; it comes only from the entry that cacheModel stores.
            if (type == 5) {
                model = null;
            }
            if (model != null) {
                Widget.modelCache.put(model, (type << 16) + id);
            }
            return model;
        }
    }
    
    /**
     * The key is the name hash shifted left by 8 plus the index, so keys stay distinct only while
     * the index fits in 8 bits. If the Sprite constructor throws, null is returned and nothing is
     * cached, so the same lookup is tried again next time.
     */
    private static Sprite getSprite(int index, Archive archive, String name) {
        long key = (StringHash.hash(name) << 8) + index;
        Sprite sprite = (Sprite) spriteCache.get(key);
        if (sprite != null) {
            return sprite;
        } else {
            try {
                sprite = new Sprite(archive, name, index);
                spriteCache.put(sprite, key);
                return sprite;
            } catch (Exception e) {
                return null;
            }
        }
    }
    
    /**
     * Because the cache is cleared first, the given model becomes its only entry and every model
     * built earlier must be rebuilt on demand; when skip is true the cache is left untouched.
     */
    public static void cacheModel(boolean skip, Model model) {
        if (skip) {
            return;
        }
        modelCache.clear();
        // key of model type 5, id 0: (5 << 16)
        modelCache.put(model, 327680L);
    }
    
    /**
     * Picks the alternate or the normal model id pair. When there is nothing to animate and the
     * base has no animations, it returns the cached base itself, so callers must not modify that
     * result. Otherwise it wraps the base in a new Model, applies frame before nextFrame (-1 means
     * no frame) and lights the result.
     */
    public final Model buildModel(int nextFrame, int frame, boolean alternate) {
        Model base;
        if (alternate) {
            base = getModel(altModelType, altModelId);
        } else {
            base = getModel(modelType, modelId);
        }
        if (base == null) {
            return null;
        }
        if (frame == -1 && nextFrame == -1 && base.animations == null) {
            return base;
        }
        Model animated = new Model(true, CacheDefinition.isNone(frame) & CacheDefinition.isNone(nextFrame), false, base);
        // Transforms are prepared only when at least one frame will be applied.
        if (frame != -1 || nextFrame != -1) {
            animated.applyTransforms();
        }
        if (frame != -1) {
            animated.animate(frame);
        }
        if (nextFrame != -1) {
            animated.animate(nextFrame);
        }
        animated.applyLighting(64, 768, -50, -10, -50, true);
        return animated;
    }
    
    /**
     * Shared by getModel and cacheModel; its keys are (type << 16) + id.
     */
    private static final LruCache modelCache = new LruCache(30);
}
