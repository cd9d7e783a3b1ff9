/*
 * Builds data files byte by byte with Data, loads them through Widget.load into the static
 * Widget.widgets array and checks what each widget type reads, then tests buildModel's caching,
 * the model cache and slot swapping. Tests that read Widget.widgets load their own data first,
 * since the array is static.
 */
package nightmare.launcher;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;

class WidgetTest {

	/** Writes the data file's big-endian layout. */
	static final class Data {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		/**
		 * write keeps only the low 8 bits, so 255 and -1 both become 0xff.
		 */
		Data b(int... values) {
			for (int value : values) {
				bytes.write(value);
			}
			return this;
		}

		Data s(int... values) {
			for (int value : values) {
				// Big-endian 16 bits: 300 gives 0x01 0x2C and -3 gives 0xFF 0xFD.
				b(value >> 8, value);
			}
			return this;
		}

		Data i(int value) {
			// High half then low half, so 0x01020304 is written as 01 02 03 04.
			return s(value >>> 16, value & 0xffff);
		}

		Data str(String... texts) {
			for (String text : texts) {
				bytes.writeBytes(text.getBytes(StandardCharsets.ISO_8859_1));
				// Byte 10 is the terminator PacketBuffer.readString stops at, so a text here
				// cannot hold a newline.
				bytes.write(10);
			}
			return this;
		}

		/** id, type, button type, layer, width, height, alignment, then no child, params or rows */
		Data widget(int id, int type, int buttonType, int width, int height) {
			return s(id).b(type, buttonType).s(0, width, height).b(0, 0, 0, 0);
		}
	}

	/**
	 * Index 1 is what the text widget's texture must resolve to.
	 */
	private static final Texture[] textures = {new Texture(), new Texture()};
	/**
	 * Only a file named icons exists, so a sprite of any other name makes the Sprite constructor
	 * throw.
	 */
	private static final Archive media = new Archive(Map.of("icons", new byte[1]));

	private static void load(Data data) {
		Widget.load(new Archive(Map.of("data", data.bytes.toByteArray())), textures, media);
	}

	@Test
	void loadReadsEveryTypeAsTheDataSays() {
		Data data = new Data().s(10);
		// type 0 before any parent marker, with a two-byte child id, params and nested rows
		data.s(0).b(0, 1).s(7, 100, 50).b(2).b(3, 10).b(1, 7).s(300).b(1).s(2, 5, 6);
		// An empty default text is read back as Ok here, as Select for widget 3 and as Continue
		// for widget 6, while a given text such as Pick or Done is kept.
		data.s(200).b(1).s(1, 9, -5, 10).str("");
		// the marker gives every following widget parent 0
		data.s(65535, 0).widget(1, 1, 0, 0, 0).s(0).b(0).b(1, 1, 0).i(0x01020304);
		// Width 2 and height 3 give the six slots checked below.
		data.widget(2, 2, 0, 2, 3).b(1, 0, 1, 0, 4, 5);
		// Slot 0 names the icons file and gets a sprite; slot 1 names a file the archive lacks,
		// and its sprite is left null while the load goes on.
		data.b(1).s(-3, 4).str("icons,2").b(1).s(0, 0).str("missing,0");
		// Slots 2 to 19 carry no sprite, twenty slots in all.
		for (int slot = 2; slot < 20; slot++) {
			data.b(0);
		}
		// Empty action texts are read back as null.
		data.str("Use", "", "Drop", "", "").str("Select", "Alt").s(128);
		data.widget(3, 3, 4, 0, 0).b(1).i(2).i(0xff0000).i(0x00ff00).i(0x0000ff).str("");
		data.widget(4, 4, 2, 0, 0).b(0, 1, 1).str("Hello", "World").i(3).i(1).i(2).i(3).str("Go", "").s(65535);
		// The hover sprite names icons,2, as inventory slot 0 did.
		data.widget(5, 5, 5, 0, 0).str("icons,1", "icons,2").str("Pick");
		data.widget(6, 6, 6, 0, 0).b(2, 44, 0, 0, 1, 7).s(3, 4, 5).str("");
		data.widget(7, 7, 0, 2, 2).b(0, 0, 1).i(4).s(-1, 3).b(1).str("", "", "", "", "Drop");
		data.widget(8, 8, 1, 0, 0).str("Bye").str("Done");
		load(data);
		Widget[] widgets = Widget.widgets;

		Widget layer = widgets[0];
		assertEquals(-1, layer.parent);
		assertEquals(522, layer.childId);
		assertArrayEquals(new int[] {7}, layer.paramKeys);
		assertArrayEquals(new int[] {300}, layer.paramValues);
		assertArrayEquals(new int[][] {{5, 6}}, layer.nested);
		assertEquals(200, layer.scrollCap);
		assertTrue(layer.inherit);
		assertArrayEquals(new int[] {-5}, layer.minValues);
		assertArrayEquals(new int[] {10}, layer.maxValues);
		assertEquals("Ok", layer.defaultText);

		Widget text = widgets[1];
		assertEquals(0, text.parent);
		assertEquals(-1, text.childId);
		assertSame(textures[1], text.texture);
		assertEquals(0x01020304, text.fontId);

		Widget inventory = widgets[2];
		assertEquals(6, inventory.slotIds.length);
		assertTrue(inventory.draggable && inventory.infinite && !inventory.swappable);
		assertEquals(4, inventory.rows);
		assertEquals(-3, inventory.slotXPads[0]);
		assertNotNull(inventory.sprites[0]);
		assertNull(inventory.sprites[1]);
		assertArrayEquals(new String[] {"Use", null, "Drop", null, null}, inventory.actions);
		assertEquals("Alt", inventory.actionAlt);
		assertEquals(128, inventory.opacity);

		assertTrue(widgets[3].checked);
		assertEquals(0x0000ff, widgets[3].altColour);
		assertEquals("Select", widgets[3].defaultText);
		assertEquals("World", widgets[4].secondaryMessage);
		assertEquals(65535, widgets[4].opacity);
		// the same sprite name gives the same cached sprite
		assertSame(inventory.sprites[0], widgets[5].hoverSprite);
		assertNotSame(widgets[5].sprite, widgets[5].hoverSprite);
		assertEquals("Pick", widgets[5].defaultText);

		Widget model = widgets[6];
		assertEquals(1, model.modelType);
		assertEquals(300, model.modelId);
		assertEquals(-1, model.altIconId);
		assertEquals(7, model.iconId);
		assertEquals(5, model.animStart);
		assertEquals("Continue", model.defaultText);

		assertEquals(-1, widgets[7].rows);
		assertTrue(widgets[7].tiled && widgets[7].swappable);
		assertEquals("Drop", widgets[7].actions[4]);
		assertEquals("Bye", widgets[8].message);
		assertEquals("Done", widgets[8].defaultText);
		// Only ids 0 to 8 were written, so slot 9 stays null.
		assertNull(widgets[9]);
	}

	@Test
	void buildModelCachesTheModelAndCacheModelServesTypeFive() {
		load(new Data().s(1).widget(0, 6, 0, 0, 0).b(2, 44, 0, 0, 0).s(0, 0, 0));
		Widget widget = Widget.widgets[0];
		// The first build is kept on the widget: the same arguments give the same model back,
		// other arguments a new one.
		Model model = widget.buildModel(-1, -1, false);
		assertNotNull(model);
		assertSame(model, widget.buildModel(-1, -1, false));
		assertNotSame(model, widget.buildModel(1, 2, false));
		// no alternate model
		assertNull(widget.buildModel(-1, -1, true));

		Model cached = Model.forId(9);
		Widget.cacheModel(false, cached);
		widget.modelType = 5;
		widget.modelId = 0;
		// With modelType 5, buildModel returns the model stored by cacheModel(false, ...).
		assertSame(cached, widget.buildModel(-1, -1, false));
		Widget.cacheModel(true, Model.forId(10));
		// Storing with true leaves the model served for type 5 unchanged.
		assertSame(cached, widget.buildModel(-1, -1, false));
	}

	@Test
	void theModelCacheDropsTheLeastRecentlyUsedModelPastThirty() {
		Widget.cacheModel(false, Model.forId(0));
		Widget kept = new Widget();
		kept.modelType = 1;
		Model first = kept.buildModel(-1, -1, false);
		Widget other = new Widget();
		other.modelType = 1;
		// kept stays while it is used, then drops out after 30 newer models
		for (int id = 1; id <= 70; id++) {
			other.modelId = id;
			other.buildModel(-1, -1, false);
			if (id <= 40) {
				// Rebuilding kept each round marks it recently used, so it survives while other
				// keeps adding models.
				assertSame(first, kept.buildModel(-1, -1, false));
			}
		}
		assertNotSame(first, kept.buildModel(-1, -1, false));
	}

	@Test
	void swapSlotsSwapsIdsWithTheirAmounts() {
		Widget widget = new Widget();
		widget.slotIds = new int[] {11, 22, 33};
		widget.slotAmounts = new int[] {1, 2, 3};
		// Both arrays swap at the same indexes; slot 1 is untouched.
		widget.swapSlots(0, 2);
		assertArrayEquals(new int[] {33, 22, 11}, widget.slotIds);
		assertArrayEquals(new int[] {3, 2, 1}, widget.slotAmounts);
	}
}
