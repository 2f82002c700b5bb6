/*
 * Draws a settings menu as one panel each frame and turns clicks, drags, wheel turns and keys into
 * changes on the settings it shows. Each paint clears the hit list and refills it with rectangles
 * tagged by a Kind and a reference. The input handlers look up the topmost rectangle from the
 * latest paint and dispatch on its kind, so input is only as current as the last frame drawn. The
 * content panel is chosen anew every frame: a non-empty search query lists matching settings from
 * every mod, a null selection shows the home page, and anything else shows the selected mod's
 * current tab, either as grouped rows or as a custom Page that gets its own input. Edits only mark
 * mods in a touched set, which is saved when the selection changes, the HUD editor opens or the
 * screen closes.
 */
package dev.drarilix.lib.ui;

import dev.drarilix.lib.DrarilixLib;
import dev.drarilix.lib.api.Category;
import dev.drarilix.lib.api.GoblinMod;
import dev.drarilix.lib.api.GoblinToast;
import dev.drarilix.lib.api.Page;
import dev.drarilix.lib.api.Setting;
import dev.drarilix.lib.api.StoredConfig;
import dev.drarilix.lib.api.Theme;
import dev.drarilix.lib.api.UiSound;
import dev.drarilix.lib.api.hud.GoblinHud;
import dev.drarilix.lib.client.Background;
import dev.drarilix.lib.client.DrarilixLibClient;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_124;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_3532;
import net.minecraft.class_364;
import net.minecraft.class_3675;
import net.minecraft.class_4068;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import net.minecraft.class_6379;

import org.lwjgl.glfw.GLFW;

/**
 * The whole menu as one floating window: a sidebar (home, the mod list, the HUD
 * editor and the library's own settings) and a content panel (a mod's settings,
 * the search results or the home page).
 *
 * <p>Every control is a clickable hit-zone drawn straight by this screen, so it
 * all lives in one coordinate space and one input path.
 */
@Environment(EnvType.CLIENT)
public final class GlassScreen extends class_437 implements Page.Host {

	/**
	 * Texture drawn as the small picture in the sidebar header.
	 */
	private static final class_2960 AVATAR = class_2960.method_60655("g0blinlib", "textures/avatar.png");

	/**
	 * Null marks the home page. It is compared with == everywhere, which holds because both sides
	 * are null, not because of string identity.
	 */
	private static final String HOME_ID = null;

	/**
	 * Height of a plain setting row; the sidebar list uses ROW - 6, so 22 pixels per mod.
	 */
	private static final int ROW = 28;
	/**
	 * Height of a row whose tooltip is non-blank, which leaves room for the description subline.
	 */
	private static final int ROW_TALL = 38;
	/**
	 * Corner radius shared by home cards and setting cards.
	 */
	private static final int CARD_RADIUS = 9;

	/** Preset swatches offered in the colour picker. */
	private static final int[] PRESETS = {
			0xFF4C9EFF, 0xFF5E5CE6, 0xFFBF5AF2, 0xFFFF375F,
			0xFFFF9F0A, 0xFFFFD60A, 0xFF30D158, 0xFF64D2FF,
			0xFFFFFFFF, 0xFF8E8E93, 0xFF1C1C1E, 0xFF8FD4F2
	};

	/**
	 * Screen shown again when this one closes itself.
	 */
	private final class_437 parent;
	/**
	 * Keyed easing values: to(key, target) returns the eased value for this frame and set(key,
	 * value) jumps straight to it.
	 */
	private final Anim anim = new Anim();
	/** Hit list, cleared and refilled on every paint. */
	private final List<Hit> hits = new ArrayList<>();
	/**
	 * Selected tab index per mod id, remembered while this screen lives; category() clamps it on
	 * read.
	 */
	private final Map<String, Integer> categories = new HashMap<>();

	/**
	 * Null for home, "g0blinlib" for the library's own page, otherwise a mod id. An id that no
	 * longer resolves falls back to home while painting.
	 */
	private String selectedId = HOME_ID;
	/**
	 * The three edit boxes are parked at x = -1000 when unused and moved into place by the paint
	 * that needs them.
	 */
	private class_342 search;
	private class_342 textEdit;
	private class_342 hexEdit;

	/**
	 * The text setting whose value lives in textEdit; the setting is only written by commitText.
	 */
	private Setting.Text editing;
	/**
	 * Key setting waiting for the next key or mouse button.
	 */
	private Setting.Key binding;
	/**
	 * Non-null while the colour popover is open; the picker state and swatch rectangle below
	 * belong to it.
	 */
	private Setting.Color colorEdit;
	/**
	 * Swatch rectangle from the latest paint, used to place the popover next to it.
	 */
	private int colorX;
	private int colorY;
	private int colorW;
	private int colorH;
	/**
	 * Picker state, each in 0..1. It is kept apart from the setting so hue and saturation survive
	 * while the colour is grey or black.
	 */
	private float pickH;
	private float pickS;
	private float pickV;
	private float pickA = 1.0F;
	/**
	 * True while code writes hexEdit, so hexTyped ignores its own echo instead of writing the
	 * value back.
	 */
	private boolean syncingHex;

	/**
	 * Which drag is running. The geometry of the pressed zone is stored so later motion still maps
	 * to a value once the pointer leaves it.
	 */
	private Drag drag = Drag.NONE;
	private Setting.Slider dragSlider;
	private int dragX;
	private int dragW;
	private int dragY;
	private int dragH;

	/**
	 * The drawn scroll eases toward scrollTarget each frame; the sidebar list has its own pair.
	 */
	private float scroll;
	private float scrollTarget;
	private float sideScroll;
	private float sideScrollTarget;
	/**
	 * Content and view heights are measured while painting and read by the wheel, scrollbar drag
	 * and clampScroll. They start at 1 so the ratios stay finite before the first paint.
	 */
	private int contentHeight = 1;
	private int viewHeight = 1;
	private int viewTop;
	private int sideHeight = 1;
	private int sideView = 1;

	/**
	 * Set once, on the first build of the boxes; the fade-in and the 10-pixel settle in metrics()
	 * both count from it.
	 */
	private long openedAt;
	private float alpha = 1.0F;
	private int mouseX;
	private int mouseY;

	/**
	 * The custom page shown for the current tab, the key it was opened for, and the rectangle it
	 * was last given.
	 */
	private Page currentPage;
	private String pageKey;
	private Page.Rect pageArea = new Page.Rect(0, 0, 0, 0);

	/**
	 * Hover tracking: the object under the pointer, the one seen this frame, when hovering began,
	 * and the tooltip picked this frame.
	 */
	private Object hoverKey;
	private Object hoverThisFrame;
	private long hoverSince;
	private class_2561 tooltip;

	/** The mod list for the frame currently being painted, fetched once. */
	private List<ModEntry> frameMods;

	/**
	 * A null preferredId opens on the home page.
	 */
	public GlassScreen(class_437 parent, String preferredId) {
		super(class_2561.method_43471("g0blinlib.name"));
		this.parent = parent;
		this.selectedId = preferredId;
	}

	/**
	 * Rebuilds the search, text and hex edit boxes. openedAt is set only the first time so a
	 * repeat build does not replay the fade. Text being typed is committed and a custom page
	 * closed first, so neither stays tied to a box that is replaced here; the search text is
	 * carried into the new search box.
	 */
	@Override
	protected void method_25426() {
		if (openedAt == 0L) {
			openedAt = System.currentTimeMillis();
		}
		commitText();
		closePage();
		// Read before the search box is replaced, so a query survives the rebuild.
		String keep = search == null ? "" : search.method_1882();
		super.method_25426();
		Theme theme = Theme.get();

		// Created off screen; paintSidebar gives the box its real position every frame.
		search = new class_342(this.field_22793, -1000, -1000, 80, 10, class_2561.method_43471("g0blinlib.search"));
		style(search, theme);
		search.method_47404(class_2561.method_43471("g0blinlib.search").method_27692(class_124.field_1063));
		search.method_1880(48);
		search.method_1852(keep);
		// A new query changes the whole result list, so scrolling restarts at the top and an open
		// picker closes.
		search.method_1863(value -> {
			scroll = 0;
			scrollTarget = 0;
			closeColor();
		});
		method_37063(search);

		textEdit = new class_342(this.field_22793, -1000, -1000, 100, 10, class_2561.method_43473());
		style(textEdit, theme);
		textEdit.method_1880(256);
		method_37063(textEdit);

		// Nine characters fit a '#' plus eight hex digits, the longest form hexTyped accepts.
		hexEdit = new class_342(this.field_22793, -1000, -1000, 56, 10, class_2561.method_43473());
		style(hexEdit, theme);
		hexEdit.method_1880(9);
		hexEdit.method_1863(this::hexTyped);
		method_37063(hexEdit);
	}

	/**
	 * Shared setup so all three boxes take their text colours from the theme; paint code draws
	 * their backgrounds.
	 */
	private static void style(class_342 box, Theme theme) {
		box.method_1858(false);
		box.method_71503(false);
		box.method_1868(theme.ink);
		box.method_1860(theme.muted);
	}

	@Override
	public boolean method_25421() { return false; }

	/**
	 * Paints the backdrop and then the whole panel through paint(). It turns drawingMenu on; the
	 * main render path switches it off again in its finally block. The fade alpha comes from the
	 * time since opening, reaching an input of 1 after 220 ms; at 110 ms easeOut gets 0.5.
	 */
	@Override
	public void method_25420(class_332 graphics, int mouseX, int mouseY, float partialTick) {
		Theme.drawingMenu(true);
		this.mouseX = mouseX;
		this.mouseY = mouseY;
		anim.frame();
		Theme theme = Theme.get();
		alpha = Anim.easeOut((System.currentTimeMillis() - openedAt) / 220F);

		// The classic branch still steps both scroll eases, so paint sees the same motion either
		// way.
		if (Theme.isClassic()) {
			// The classic look keeps vanilla's own background; only the panel
			// itself is ours.
			super.method_25420(graphics, mouseX, mouseY, partialTick);
			// Eased before painting, so the clamp inside paint works on this frame's value.
			scroll = Anim.approach(scroll, scrollTarget, anim.delta());
			sideScroll = Anim.approach(sideScroll, sideScrollTarget, anim.delta());
			paint(graphics);
			return;
		}

		// Without a level there is no world behind the menu, so draw the panorama.
		if (field_22787.field_1687 == null) {
			method_57728(graphics, partialTick);
		}
		// Blur is applied when the theme asks for it, and always when no world is loaded.
		if (theme.blur || field_22787.field_1687 == null) {
			method_57734(graphics);
		}
		paintPicture(graphics);
		// The scrim spans the whole screen and is scaled by alpha, so it fades in with the panel.
		graphics.method_25294(0, 0, this.field_22789, this.field_22790, Glass.mul(theme.scrim, alpha));

		scroll = Anim.approach(scroll, scrollTarget, anim.delta());
		sideScroll = Anim.approach(sideScroll, sideScrollTarget, anim.delta());
		paint(graphics);
	}

	/** The chosen background picture, scaled to cover the whole screen. */
	private void paintPicture(class_332 graphics) {
		// Scales the picture to cover the screen and centres it, cropping the longer side. For an
		// 854x480 screen and a 1920x1080 picture the scale is max(0.4448, 0.4444), giving 854x480
		// at (0, 0). Opacity is the stored percentage clamped to 10..100, so the default 45 gives
		// 0.45, then multiplied by the fade alpha.
		StoredConfig config = StoredConfig.get("g0blinlib");
		if (!config.getBool("bg_image", true)) {
			return;
		}
		float opacity = class_3532.method_15340(config.getInt("bg_image_alpha", 45), 10, 100) / 100F;
		Background.Picture picture = Background.picture();
		float scale = Math.max((float) this.field_22789 / picture.width(), (float) this.field_22790 / picture.height());
		int w = Math.round(picture.width() * scale);
		int h = Math.round(picture.height() * scale);
		int x = (this.field_22789 - w) / 2;
		int y = (this.field_22790 - h) / 2;
		int color = Glass.mul(0xFFFFFFFF, opacity * alpha);
		graphics.method_25293(class_10799.field_56883, picture.texture(),
				x, y, 0F, 0F, w, h, picture.width(), picture.height(), picture.width(), picture.height(), color);
	}

	@Override
	public void method_29638(List<Path> paths) {
		// Drop a .png anywhere on the sheet to use it as the background.
		// The first file that imports wins; if none does, say why.
		for (Path path : paths) {
			if (Background.importFile(path)) {
				// Turning the flag on makes paintPicture draw the new picture at once.
				StoredConfig.get("g0blinlib").setBool("bg_image", true);
				GoblinToast.show(class_2561.method_43469("g0blinlib.bg.set", path.getFileName().toString()),
						Theme.get().success);
				UiSound.click();
				return;
			}
		}
		// Reached only when no dropped path imported, since a success returns from inside the
		// loop.
		GoblinToast.show(class_2561.method_43471("g0blinlib.bg.only_png"), Theme.get().danger);
	}

	@Override
	public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
		// Main render path. The popover is painted after the panel and before the edit boxes, so
		// the hex box draws over the popover. The tooltip comes last so it covers everything.
		// drawingMenu is reset in finally even when painting throws.
		Theme.drawingMenu(true);
		try {
			this.mouseX = mouseX;
			this.mouseY = mouseY;
			if (colorEdit != null) {
				paintColorPopover(graphics);
			} else {
				// With no popover the hex box would stay where it was last placed, so it is moved
				// away.
				hexEdit.method_46421(-1000);
			}
			super.method_25394(graphics, mouseX, mouseY, partialTick); // the edit boxes only
			paintTooltip(graphics);
		} finally {
			Theme.drawingMenu(false);
		}
	}

	/** The whole glass sheet. */
	private void paint(class_332 graphics) {
		// Hits are rebuilt from scratch here, so a click is always matched against the frame drawn
		// last. frameMods is reset so the mod list is fetched once per frame, and the tooltip is
		// cleared so only this frame's hover can set it.
		hits.clear();
		frameMods = null;
		tooltip = null;
		Theme theme = Theme.get();
		Metrics m = metrics();
		float radius = theme.corner;

		Glass.shadow(graphics, m.x, m.y, m.w, m.h, radius, 18F, Glass.mul(0xAA000000, alpha));
		Glass.round(graphics, m.x, m.y, m.w, m.h, radius, Glass.mul(theme.panelColor(), alpha));

		paintSidebar(graphics, theme, m);
		paintContent(graphics, theme, m);

		Glass.outline(graphics, m.x, m.y, m.w, m.h, radius, Glass.mul(theme.panelEdge, alpha), 1F);
		// Runs after all rows have been painted, so it can tell whether anything was hovered this
		// frame.
		trackHover();
	}

	/* ---------------------------------------------------------------- */
	/* Sidebar                                                          */
	/* ---------------------------------------------------------------- */

	private void paintSidebar(class_332 graphics, Theme theme, Metrics m) {
		// Layout from the top: header at y + 11, search box at y + 42, home row at y + 68, the
		// mods label, the scrolling mod band, and a 54-pixel block pinned to the bottom.
		int x = m.x;
		int y = m.y;
		int w = m.side;
		Glass.roundLeft(graphics, x, y, w, m.h, theme.corner, Glass.mul(theme.sidebarColor(), alpha));
		Glass.hairlineV(graphics, x + w, y, m.h, Glass.mul(theme.panelEdge, alpha));

		int avatar = 22;
		Glass.round(graphics, x + 11, y + 11, avatar + 2, avatar + 2, 6F, Glass.mul(theme.accent, alpha * 0.9F));
		graphics.method_25291(class_10799.field_56883, AVATAR, x + 12, y + 12, 0F, 0F, avatar, avatar, avatar, avatar,
				Glass.mul(0xFFFFFFFF, alpha));
		text(graphics, class_2561.method_43470("Drarilix's Lib").method_27692(class_124.field_1067), x + 40, y + 13,
				Glass.mul(theme.ink, alpha), w - 46);
		text(graphics, "v" + DrarilixLib.version(), x + 40, y + 24, Glass.mul(theme.muted, alpha), w - 46);

		// Search field.
		int boxX = x + 10;
		int boxY = y + 42;
		int boxW = w - 20;
		int boxH = 18;
		// A focused search box gets an accent outline two pixels wide.
		boolean editing = search.method_25370();
		Glass.round(graphics, boxX, boxY, boxW, boxH, 6F, Glass.mul(theme.field, alpha));
		Glass.outline(graphics, boxX, boxY, boxW, boxH, 6F,
				Glass.mul(editing ? theme.accent : theme.panelEdge, alpha), editing ? 2F : 1F);
		Icons.search(graphics, boxX + 6, boxY + 5, Glass.mul(theme.muted, alpha));
		boolean hasText = !query().isEmpty();
		search.method_46421(boxX + 18);
		search.method_46419(boxY + 5);
		// Leave room for the clear button.
		search.method_25358(boxW - (hasText ? 34 : 22));
		search.method_1868(theme.ink);
		if (hasText) {
			int cx = boxX + boxW - 12;
			boolean over = inside(cx - 5, boxY + 3, 12, 12);
			Glass.circle(graphics, cx + 1, boxY + 9, 5F, Glass.mul(over ? theme.rowHot : theme.track, alpha));
			Icons.cross(graphics, cx - 1.5F, boxY + 6.5F, 5F, Glass.mul(theme.ink, alpha));
			addHit(new Hit(Kind.CLEAR_SEARCH, cx - 5, boxY + 3, 12, 12, null, 0));
		}

		// Navigation: Home, then the mod list (which takes the free space and
		// scrolls on its own), then a fixed block pinned to the bottom.
		int navY = y + 68;
		// No sidebar row shows as selected during a search, since results span all mods.
		navItem(graphics, theme, x, navY, w, "nav:home", class_2561.method_43471("g0blinlib.home"),
				selectedId == HOME_ID && !hasText, Kind.HOME, null,
				(gx, gy, color) -> Icons.home(graphics, gx, gy, color));
		navY += 24;

		text(graphics, class_2561.method_43471("g0blinlib.mods").getString().toUpperCase(Locale.ROOT),
				x + 14, navY + 2, Glass.mul(theme.muted, alpha * 0.8F), w - 20);
		navY += 13;
		int listTop = navY;
		int bottomBlock = 54;
		int listBottom = y + m.h - bottomBlock;

		// The list scrolls inside its own band rather than running off into
		// the bottom block.
		List<ModEntry> mods = visibleMods();
		// Band and list heights for the sidebar scroll. Ten mods make 220 pixels; in a 150-pixel
		// band the scroll can go up to 70.
		sideView = Math.max(1, listBottom - listTop);
		sideHeight = mods.size() * (ROW - 6);
		// Both values are clamped here because a search can shrink the list below the current
		// scroll.
		sideScrollTarget = class_3532.method_15363(sideScrollTarget, 0, Math.max(0, sideHeight - sideView));
		sideScroll = class_3532.method_15363(sideScroll, 0, Math.max(0, sideHeight - sideView));

		// Drawing is scissored to the band and hit zones are cut to it as well, so rows half
		// scrolled away only answer for their visible part.
		graphics.method_44379(x, listTop, x + w, listBottom);
		clip(listTop, listBottom);
		// The scroll is split into whole pixels, used for row positions and hit zones, and a
		// fraction applied as a translate, so rows glide while hit rectangles stay on integers.
		int sideWhole = (int) Math.floor(sideScroll);
		graphics.method_51448().pushMatrix();
		graphics.method_51448().translate(0, -(sideScroll - sideWhole));
		int itemY = listTop - sideWhole;
		for (ModEntry entry : mods) {
			// Only rows overlapping the band are drawn and registered; a row counts as 20 pixels
			// tall here.
			if (itemY + 20 > listTop && itemY < listBottom) {
				boolean selected = entry.id().equals(selectedId) && !hasText;
				navItem(graphics, theme, x, itemY, w, "mod:" + entry.id(), entry.name(), selected,
						Kind.MOD, entry,
						(gx, gy, color) -> ModIcons.draw(graphics, this.field_22793, entry.id(),
								entry.name().getString(), entry.accent(), gx - 1, gy - 1, 12, alpha));
			}
			itemY += ROW - 6;
		}
		graphics.method_51448().popMatrix();
		// Clipping is reset to unbounded so later hits are not cut to the band.
		clip(Integer.MIN_VALUE, Integer.MAX_VALUE);
		graphics.method_44380();
		if (mods.isEmpty()) {
			text(graphics, class_2561.method_43471("g0blinlib.empty").getString(),
					x + 14, listTop + 4, Glass.mul(theme.muted, alpha), w - 24);
		}
		// Edge fades appear only when the list overflows, growing over the first 12 pixels of
		// scroll: a sideScroll of 6 gives fadeTop 0.5.
		if (sideHeight > sideView) {
			float fadeTop = class_3532.method_15363(sideScroll / 12F, 0, 1);
			float fadeBottom = class_3532.method_15363((sideHeight - sideView - sideScroll) / 12F, 0, 1);
			Glass.gradientV(graphics, x, listTop, w, 10, Glass.mul(theme.sidebarColor(), alpha * fadeTop),
					Glass.mul(theme.sidebarColor(), 0));
			Glass.gradientV(graphics, x, listBottom - 10, w, 10, Glass.mul(theme.sidebarColor(), 0),
					Glass.mul(theme.sidebarColor(), alpha * fadeBottom));
		}

		// Pinned bottom block: the HUD editor, then DrarilixLib's own settings.
		int bottom = y + m.h - bottomBlock + 4;
		Glass.hairlineH(graphics, x + 10, bottom - 2, w - 20, Glass.mul(theme.panelEdge, alpha));

		navItem(graphics, theme, x, bottom + 2, w, "nav:hud", class_2561.method_43471("g0blinlib.hud.title"), false,
				Kind.HUD_EDITOR, null, (gx, gy, color) -> Icons.hud(graphics, gx, gy, color));
		navItem(graphics, theme, x, bottom + 24, w, "nav:lib", class_2561.method_43471("g0blinlib.settings"),
				"g0blinlib".equals(selectedId) && !hasText, Kind.LIBRARY, null,
				(gx, gy, color) -> Icons.gear(graphics, gx, gy, color));
	}

	/**
	 * One sidebar row. Hover and selection each ease under their own key, so rows fade
	 * independently. The label ink mixes from muted to ink by max(sel, 0.8 * hover), so full hover
	 * alone reaches 0.8.
	 */
	private void navItem(class_332 graphics, Theme theme, int x, int y, int w, String key, class_2561 label,
			boolean selected, Kind kind, Object ref, IconPainter icon) {
		int ix = x + 6;
		int iw = w - 12;
		int ih = 20;
		// Hover also needs the pointer inside the sidebar column.
		boolean hot = inside(ix, y, iw, ih) && mouseInSidebar();
		float hover = anim.to(key + ":hover", hot ? 1F : 0F);
		float sel = anim.to(key + ":sel", selected ? 1F : 0F);

		if (sel > 0.01F) {
			// A pill behind the active row, with a bar on its edge.
			Glass.round(graphics, ix, y, iw, ih, 6F, Glass.mul(theme.accent, alpha * 0.22F * sel));
			Glass.round(graphics, ix, y + 5, 2F, ih - 10, 1F, Glass.mul(theme.accent, alpha * sel));
		}
		if (hover > 0.01F) {
			Glass.round(graphics, ix, y, iw, ih, 6F, Glass.mul(theme.rowHot, alpha * hover * 0.7F));
		}
		int ink = Glass.mix(theme.muted, theme.ink, Math.max(sel, hover * 0.8F));
		icon.paint(ix + 7, y + 5, Glass.mul(Glass.mix(ink, theme.accent, sel), alpha));
		text(graphics, label.getString(), ix + 24, y + 6, Glass.mul(ink, alpha), iw - 28);
		addHit(new Hit(kind, ix, y, iw, ih, ref, 0));
	}

	/**
	 * Draws a row's icon at the given spot and colour, letting navItem stay unaware of icon kinds.
	 */
	@FunctionalInterface
	@Environment(EnvType.CLIENT)
	private interface IconPainter {
		void paint(int x, int y, int color);
	}

	/**
	 * Recomputes metrics each call, so it follows the fade's vertical settle.
	 */
	private boolean mouseInSidebar() {
		Metrics m = metrics();
		return mouseX >= m.x && mouseX < m.x + m.side && mouseY >= m.y && mouseY < m.y + m.h;
	}

	/* ---------------------------------------------------------------- */
	/* Content                                                          */
	/* ---------------------------------------------------------------- */

	private void paintContent(class_332 graphics, Theme theme, Metrics m) {
		// Draws the close button, then picks the content: search results when a query exists, else
		// home, else the selected mod. The fade is restarted by anim.set("content", 0) on
		// selection or tab change; slide offsets content by up to 6 pixels while it fades, so a
		// fade of 0.5 gives 3.
		int x = m.x + m.side;
		int w = m.w - m.side;
		String query = query();

		float fade = anim.to("content", 1F, 0F);
		float a = alpha * fade;
		int slide = Math.round((1F - fade) * 6F);

		// Close button, top-right.
		int closeX = m.x + m.w - 24;
		int closeY = m.y + 10;
		boolean closeHot = inside(closeX, closeY, 14, 14);
		Glass.circle(graphics, closeX + 7, closeY + 7, 7F, Glass.mul(closeHot ? theme.danger : theme.track, alpha * (closeHot ? 1F : 0.7F)));
		Icons.cross(graphics, closeX + 4.5F, closeY + 4.5F, 5F, Glass.mul(closeHot ? 0xFFFFFFFF : theme.ink, alpha));
		addHit(new Hit(Kind.CLOSE, closeX, closeY, 14, 14, null, 0));

		// Search takes priority over any selection.
		if (!query.isEmpty()) {
			// A page that is no longer shown must not keep its handlers.
			closePage();
			paintSearch(graphics, theme, m, x, w, a, slide, query);
			return;
		}
		if (selectedId == HOME_ID) {
			closePage();
			paintHome(graphics, theme, m, x, w, a, slide);
			return;
		}
		// The library's own id maps to ModEntry.library(); other ids are looked up in this frame's
		// mod list.
		ModEntry entry = "g0blinlib".equals(selectedId) ? ModEntry.library() : find(selectedId);
		if (entry == null) { // the mod disappeared — fall back home
			selectedId = HOME_ID;
			closePage();
			paintHome(graphics, theme, m, x, w, a, slide);
			return;
		}
		paintMod(graphics, theme, m, x, w, a, slide, entry);
	}

	/* Home ------------------------------------------------------------ */

	private void paintHome(class_332 graphics, Theme theme, Metrics m, int x, int w, float a, int slide) {
		// Draws a title, a HUD banner and a grid of mod cards inside a scrolled, clipped list that
		// starts at m.y + 44.
		int pad = 16;
		int top = m.y + 14 + slide;
		textScaled(graphics, class_2561.method_43471("g0blinlib.home.title").method_27692(class_124.field_1067),
				x + pad, top, Glass.mul(theme.ink, a), 1.35F);
		int count = mods().size();
		text(graphics, class_2561.method_43469("g0blinlib.home.subtitle", count).getString(), x + pad, top + 15,
				Glass.mul(theme.muted, a), w - pad * 2 - 20);

		int listTop = m.y + 44;
		int listBottom = m.y + m.h - 8;
		viewTop = listTop;
		viewHeight = Math.max(1, listBottom - listTop);

		graphics.method_44379(x + 1, listTop, x + w - 1, listBottom);
		clip(listTop, listBottom);
		int whole = (int) Math.floor(scroll);
		graphics.method_51448().pushMatrix();
		graphics.method_51448().translate(0, -(scroll - whole));
		int y = listTop + 4 - whole + slide;
		int innerX = x + pad;
		int innerW = w - pad * 2;

		// HUD banner.
		int bannerH = 40;
		// The banner is hot only while the pointer is also inside the visible list band.
		boolean bannerHot = inside(innerX, y, innerW, bannerH) && mouseY >= listTop && mouseY < listBottom;
		float bh = anim.to("home:banner", bannerHot ? 1F : 0F);
		Glass.round(graphics, innerX, y, innerW, bannerH, 9F, Glass.mul(theme.row, a));
		Glass.round(graphics, innerX, y, innerW, bannerH, 9F, Glass.mul(theme.accent, a * (0.16F + 0.1F * bh)));
		Glass.outline(graphics, innerX, y, innerW, bannerH, 9F, Glass.mul(theme.accent, a * (0.35F + 0.4F * bh)), 1F);
		Glass.round(graphics, innerX + 10, y + 9, 22, 22, 6F, Glass.mul(theme.accent, a));
		Icons.hud(graphics, innerX + 15, y + 15, Glass.mul(theme.onAccent, a));
		text(graphics, class_2561.method_43471("g0blinlib.hud.title").method_27692(class_124.field_1067), innerX + 40, y + 9,
				Glass.mul(theme.ink, a), innerW - 70);
		text(graphics, class_2561.method_43469("g0blinlib.hud.banner", GoblinHud.elements().size()).getString(), innerX + 40, y + 21,
				Glass.mul(theme.muted, a), innerW - 70);
		text(graphics, "›", innerX + innerW - 14 + Math.round(bh * 2), y + 16, Glass.mul(theme.accentInk, a), 10);
		addHit(new Hit(Kind.HUD_EDITOR, innerX, y, innerW, bannerH, null, 0));
		y += bannerH + 12;

		// Mod cards, three across when the window allows it.
		int columns = innerW >= 470 ? 3 : innerW >= 300 ? 2 : 1;
		int gap = 8;
		// For 500 pixels and three columns: (500 - 16) / 3 = 161 per card.
		int cardW = (innerW - gap * (columns - 1)) / columns;
		int cardH = ROW + 10;
		int index = 0;
		for (ModEntry entry : mods()) {
			int col = index % columns;
			int cx = innerX + col * (cardW + gap);
			int cy = y + (index / columns) * (cardH + gap);
			paintModCard(graphics, theme, entry, cx, cy, cardW, cardH, a, listTop, listBottom);
			index++;
		}
		// Rounds up: seven mods in three columns need three rows.
		int rows = (mods().size() + columns - 1) / columns;
		y += rows * (cardH + gap);
		if (mods().isEmpty()) {
			text(graphics, class_2561.method_43471("g0blinlib.home.none").getString(), innerX, y,
					Glass.mul(theme.muted, a), innerW);
			y += 14;
		}
		graphics.method_51448().popMatrix();
		clip(Integer.MIN_VALUE, Integer.MAX_VALUE);
		graphics.method_44380();

		// y began at listTop + 4 - whole + slide, so adding whole and removing slide and listTop
		// gives the laid-out height independent of scroll; 6 is a bottom margin.
		contentHeight = Math.max(1, y + whole - slide - listTop + 6);
		clampScroll();
		paintScrollbar(graphics, theme, x + w - 6, listTop, listBottom, a);
	}

	/**
	 * Skips cards fully outside the clip. Hover lifts the card by round(1.5 * hover) pixels, so 2
	 * at full hover. A disabled mod dims its name and icon to 45% while the switch stays at full
	 * strength.
	 */
	private void paintModCard(class_332 graphics, Theme theme, ModEntry entry, int x, int y, int w, int h,
			float a, int clipTop, int clipBottom) {
		if (y + h < clipTop || y > clipBottom) {
			return;
		}
		boolean hot = inside(x, y, w, h) && mouseY >= clipTop && mouseY < clipBottom;
		float hover = anim.to("card:" + entry.id(), hot ? 1F : 0F);
		int lift = Math.round(hover * 1.5F);

		if (hover > 0.01F) {
			Glass.shadow(graphics, x, y - lift, w, h, CARD_RADIUS, 8F, Glass.mul(0x66000000, a * hover));
		}
		Glass.round(graphics, x, y - lift, w, h, CARD_RADIUS, Glass.mul(Glass.mix(theme.row, theme.rowHot, hover), a));
		// An accent of 0 means the mod chose none, so the theme accent is used.
		int accent = entry.accent() == 0 ? theme.accent : entry.accent();
		Glass.outline(graphics, x, y - lift, w, h, CARD_RADIUS,
				Glass.mul(Glass.mix(theme.panelEdge, accent, hover * 0.8F), a), 1F);

		boolean on = DrarilixLib.enabled(entry.id());
		float ca = on ? a : a * 0.45F;
		int pad = 9;
		int top = y - lift;

		// The on/off switch, right-aligned in the card.
		int sw = 26;
		int sh = 14;
		int sx = x + w - sw - 8;
		int sy = top + (h - sh) / 2;
		float p = anim.to("mod_on:" + entry.id(), on ? 1F : 0F);
		if (Theme.isClassic()) {
			// The classic checkbox sits at the switch's right edge and uses the same area as the
			// switch's hit zone for its hover state.
			Glass.vanillaCheckbox(graphics, sx + sw - sh, sy, sh, on, inside(sx - 4, y, sw + 12, h), a);
		} else {
			Glass.round(graphics, sx, sy, sw, sh, sh / 2F, Glass.mul(Glass.mix(theme.track, accent, p), a));
			float knobX = sx + 2 + p * (sw - sh);
			Glass.circle(graphics, knobX + 5F, sy + 7, 5.5F, Glass.mul(0x33000000, a));
			Glass.circle(graphics, knobX + 5F, sy + 7, 5F, Glass.mul(0xFFFFFFFF, a));
		}

		int textW = w - 44 - sw - 8;
		ModIcons.draw(graphics, this.field_22793, entry.id(), entry.name().getString(), entry.accent(),
				x + pad, top + 9, 20, ca);
		text(graphics, class_2561.method_43470(entry.name().getString()).method_27692(class_124.field_1067),
				x + pad + 26, top + 9, Glass.mul(theme.ink, ca), textW);

		// Later assignments win: a disabled mod shows "off" over "no page", which shows over the
		// version.
		String meta = entry.version().isEmpty() ? "" : "v" + entry.version();
		if (entry.page() == null) {
			meta = class_2561.method_43471("g0blinlib.home.no_page").getString();
		}
		if (!on) {
			meta = class_2561.method_43471("g0blinlib.home.mod_off").getString();
		}
		int metaRight = textW;
		if (GoblinHud.hasElements(entry.id())) {
			String chip = "HUD";
			int chipW = this.field_22793.method_1727(chip) + 8;
			int chipX = sx - chipW - 6;
			Glass.round(graphics, chipX, top + 20, chipW, 11, 5F, Glass.mul(theme.accent, ca * 0.25F));
			text(graphics, chip, chipX + 4, top + 22, Glass.mul(theme.accentInk, ca), chipW);
			// Stops the meta text short of the HUD chip, never below 10 pixels.
			metaRight = Math.max(10, chipX - 4 - (x + pad + 26));
		}
		text(graphics, meta, x + pad + 26, top + 20, Glass.mul(on ? theme.muted : theme.danger, on ? a : a * 0.8F),
				metaRight);

		// The card hit goes in before the switch hit, so hitAt's last-match rule picks the switch
		// inside its strip and the card elsewhere.
		addHit(new Hit(Kind.MOD, x, y, w, h, entry, 0));
		addHit(new Hit(Kind.MOD_SWITCH, sx - 4, y, sw + 12, h, entry.id(), 0));
	}

	/* Mod page -------------------------------------------------------- */

	private void paintMod(class_332 graphics, Theme theme, Metrics m, int x, int w, float a, int slide,
			ModEntry entry) {
		// Draws the mod header and corner buttons, then one of: a notice for a mod without a page,
		// tabs plus a notice for an empty page, a custom page, or the grouped setting rows of the
		// selected tab.
		int pad = 16;
		int top = m.y + 12;

		ModIcons.draw(graphics, this.field_22793, entry.id(), entry.name().getString(), entry.accent(),
				x + pad, top, 24, a);
		int titleX = x + pad + 32;
		// 34 pixels reserve the close button; with both HUD and link buttons the title loses 34 +
		// 42 + 20 = 96.
		int buttonsW = 34;
		GoblinMod page = entry.page();
		boolean hasHud = page != null && GoblinHud.hasElements(page.id());
		boolean hasLink = page != null && !page.homepage().isBlank();
		if (hasHud) {
			buttonsW += 42;
		}
		if (hasLink) {
			buttonsW += 20;
		}
		int titleMax = w - pad - 32 - buttonsW - 8;
		class_2561 title = class_2561.method_43470(entry.name().getString()).method_27692(class_124.field_1067);
		int titleY = entry.page() == null ? top + 2 : top + 8;
		text(graphics, title, titleX, titleY, Glass.mul(theme.ink, a), titleMax);
		int titleW = Math.min(titleMax, this.field_22793.method_27525(title));
		// The version chip only shows when the title plus 40 pixels still fits.
		if (!entry.version().isEmpty() && titleW + 40 < titleMax) {
			String version = "v" + entry.version();
			int chipW = this.field_22793.method_1727(version) + 8;
			Glass.round(graphics, titleX + titleW + 6, titleY - 1, chipW, 11, 5F, Glass.mul(theme.track, a * 0.8F));
			text(graphics, version, titleX + titleW + 10, titleY + 1, Glass.mul(theme.muted, a), chipW);
		}
		if (entry.page() == null) {
			text(graphics, class_2561.method_43471("g0blinlib.unregistered").getString(), titleX,
					top + 14, Glass.mul(theme.muted, a), titleMax);
		}

		// Corner buttons, right to left.
		int bx = m.x + m.w - 28;
		if (hasLink) {
			bx -= 20;
			boolean hot = inside(bx, top + 1, 16, 14);
			Glass.round(graphics, bx, top + 1, 16, 14, 5F, Glass.mul(hot ? theme.rowHot : theme.row, a));
			Icons.link(graphics, bx + 4, top + 4, Glass.mul(hot ? theme.ink : theme.muted, a));
			addHit(new Hit(Kind.LINK, bx, top + 1, 16, 14, page.homepage(), 0));
		}
		if (hasHud) {
			bx -= 42;
			boolean hot = inside(bx, top + 1, 38, 14);
			Glass.round(graphics, bx, top + 1, 38, 14, 5F, Glass.mul(hot ? theme.accent : Glass.mix(theme.row, theme.accent, 0.25F), a));
			Icons.hud(graphics, bx + 5, top + 4, Glass.mul(hot ? theme.onAccent : theme.accentInk, a));
			text(graphics, "HUD", bx + 17, top + 4, Glass.mul(hot ? theme.onAccent : theme.accentInk, a), 20);
			addHit(new Hit(Kind.HUD_MOD, bx, top + 1, 38, 14, page.id(), 0));
		}

		int cursor = m.y + 44;
		if (page == null) {
			closePage();
			paintNotice(graphics, theme, x + pad, cursor + 4 + slide, w - pad * 2,
					class_2561.method_43471("g0blinlib.unregistered.long"), a);
			return;
		}

		List<Category> list = page.categories();
		int selected = category(page);
		// Tabs only appear when there is more than one category.
		if (list.size() > 1) {
			cursor = paintTabs(graphics, theme, page, x + pad, cursor, w - pad * 2, selected, a);
		}

		int listTop = cursor + 4;
		int listBottom = m.y + m.h - 8;
		viewTop = listTop;
		viewHeight = Math.max(1, listBottom - listTop);

		if (list.isEmpty()) {
			closePage();
			paintNotice(graphics, theme, x + pad, listTop + slide, w - pad * 2,
					class_2561.method_43471("g0blinlib.empty_page"), a);
			return;
		}
		Category category = list.get(selected);
		if (category.custom()) {
			// The key changes with the tab, so switching tabs opens a fresh page while redraws of
			// the same tab keep it.
			openPage(page.id() + ":" + selected, category.page());
			pageArea = new Page.Rect(x + pad, listTop, w - pad * 2, viewHeight);
			if (currentPage != null) {
				graphics.method_44379(x + 1, listTop, x + w - 1, listBottom);
				try {
					// The partial tick passed on is always 0.
					currentPage.render(graphics, pageArea, this.mouseX, this.mouseY, 0F);
				} catch (RuntimeException ex) {
					DrarilixLib.LOGGER.error("Page of {} failed to draw", page.id(), ex);
					// closePage clears pageKey, so the next frame runs the page factory again for
					// this tab.
					closePage();
				}
				graphics.method_44380();
			}
			return;
		}
		// Any custom page from another tab is closed before plain rows are drawn.
		closePage();
		List<Group> groups = groups(category.settings(), null);
		paintGroups(graphics, theme, groups, x, w, listTop, listBottom, a, slide);
	}

	/**
	 * Lays tabs out as text width + 18 each plus 4 pixels of padding. If they overflow, each is
	 * shrunk to max(36, (w - 4) / n): five 80-pixel tabs in 300 pixels become 59 each, 299 in
	 * total, one row. Ten tabs stay at 36 and wrap. Returns the y below the last tab row plus 6.
	 */
	private int paintTabs(class_332 graphics, Theme theme, GoblinMod page, int x, int y, int w, int selected, float a) {
		List<Category> list = page.categories();
		int h = 18;
		int[] widths = new int[list.size()];
		int total = 4;
		for (int i = 0; i < list.size(); i++) {
			widths[i] = this.field_22793.method_27525(list.get(i).title()) + 18;
			total += widths[i];
		}
		// Too many tabs for one row: shrink to fit, and wrap only as a last
		// resort.
		if (total > w) {
			int each = Math.max(36, (w - 4) / list.size());
			total = 4;
			for (int i = 0; i < widths.length; i++) {
				widths[i] = Math.min(widths[i], each);
				total += widths[i];
			}
		}
		// Only decides whether the shared background pill is drawn; the wrapping itself happens
		// per tab in the loop below.
		int rows = total > w ? 2 : 1;
		if (rows == 1) {
			Glass.round(graphics, x, y, total, h, h / 2F, Glass.mul(theme.field, a));
		}

		int tx = x + 2;
		int ty = y;
		int[] xs = new int[widths.length];
		int[] ys = new int[widths.length];
		float targetX = tx;
		float targetW = widths.length == 0 ? 0 : widths[0];
		for (int i = 0; i < widths.length; i++) {
			if (tx + widths[i] > x + w) {
				tx = x + 2;
				ty += h + 4;
			}
			xs[i] = tx;
			ys[i] = ty;
			if (i == selected) {
				targetX = tx;
				targetW = widths[i];
			}
			tx += widths[i];
		}

		// The pill slides to the selected tab.
		String key = "tab:" + page.id();
		// x, width and y all ease, so the highlight slides even across wrapped rows.
		float hx = anim.to(key + ":x", targetX);
		float hw = anim.to(key + ":w", targetW);
		float hy = anim.to(key + ":y", ys.length == 0 ? y : ys[selected]);
		Glass.shadow(graphics, hx, hy + 2, hw, h - 4, (h - 4) / 2F, 3F, Glass.mul(0x55000000, a));
		Glass.round(graphics, hx, hy + 2, hw, h - 4, (h - 4) / 2F, Glass.mul(theme.accent, a));

		for (int i = 0; i < widths.length; i++) {
			Category category = list.get(i);
			boolean hot = inside(xs[i], ys[i], widths[i], h);
			float on = anim.to(key + ":" + i, i == selected ? 1F : 0F);
			int ink = Glass.mix(hot ? theme.ink : theme.muted, theme.onAccent, on);
			String label = fit(category.title().getString(), widths[i] - 12);
			text(graphics, label, xs[i] + (widths[i] - this.field_22793.method_1727(label)) / 2, ys[i] + 5,
					Glass.mul(ink, a), widths[i]);
			// The tab index travels in extra.
			addHit(new Hit(Kind.TAB, xs[i], ys[i], widths[i], h, null, i));
		}
		return ty + h + 6;
	}

	/**
	 * Wraps the message at w - 24; the box is 16 pixels plus 10 per line.
	 */
	private void paintNotice(class_332 graphics, Theme theme, int x, int y, int w, class_2561 message, float a) {
		List<class_5481> lines = this.field_22793.method_1728(message, w - 24);
		int h = 16 + lines.size() * 10;
		Glass.round(graphics, x, y, w, h, 9F, Glass.mul(theme.row, a));
		int ly = y + 9;
		for (class_5481 line : lines) {
			graphics.method_51430(this.field_22793, line, x + 12, ly, Glass.mul(theme.muted, a), false);
			ly += 10;
		}
	}

	/* Search ---------------------------------------------------------- */

	private void paintSearch(class_332 graphics, Theme theme, Metrics m, int x, int w, float a, int slide,
			String query) {
		// The query arrives trimmed and lower-cased. A match on a mod's name brings all of its
		// non-header settings; otherwise a setting matches on its label, its tooltip or its
		// category's title. Custom categories are skipped since they have no rows. Each category
		// with hits becomes one group titled "mod › category" carrying the mod id.
		int pad = 16;
		int top = m.y + 14;
		textScaled(graphics, class_2561.method_43471("g0blinlib.search.title").method_27692(class_124.field_1067),
				x + pad, top, Glass.mul(theme.ink, a), 1.35F);
		text(graphics, "\"" + search.method_1882().trim() + "\"", x + pad, top + 15,
				Glass.mul(theme.muted, a), w - pad * 2 - 20);

		int listTop = m.y + 44;
		int listBottom = m.y + m.h - 8;
		viewTop = listTop;
		viewHeight = Math.max(1, listBottom - listTop);

		List<Group> groups = new ArrayList<>();
		List<GoblinMod> pages = new ArrayList<>(GoblinMod.all());
		for (GoblinMod page : pages) {
			boolean modMatch = page.name().getString().toLowerCase(Locale.ROOT).contains(query);
			for (Category category : page.categories()) {
				if (category.custom()) {
					continue;
				}
				List<Setting> found = new ArrayList<>();
				for (Setting setting : category.settings()) {
					if (setting instanceof Setting.Header) {
						continue;
					}
					if (modMatch || matches(setting, query) || category.title().getString().toLowerCase(Locale.ROOT).contains(query)) {
						found.add(setting);
					}
				}
				if (!found.isEmpty()) {
					Group group = new Group(class_2561.method_43470(page.name().getString() + "  ›  " + category.title().getString()), found);
					// With modId set, paintGroups draws the mod icon and makes the title open that
					// mod.
					group.modId = page.id();
					groups.add(group);
				}
			}
		}
		if (groups.isEmpty()) {
			paintNotice(graphics, theme, x + pad, listTop + 4, w - pad * 2,
					class_2561.method_43471("g0blinlib.empty"), a);
			// With no matches there is nothing to scroll.
			contentHeight = 1;
			return;
		}
		paintGroups(graphics, theme, groups, x, w, listTop, listBottom, a, slide);
	}

	/**
	 * Case-insensitive only because the query is already lower-cased by query().
	 */
	private static boolean matches(Setting setting, String query) {
		if (setting.label.getString().toLowerCase(Locale.ROOT).contains(query)) {
			return true;
		}
		return setting.tooltip != null && setting.tooltip.getString().toLowerCase(Locale.ROOT).contains(query);
	}

	/**
	 * Splits settings into groups at each Header. The leading group is kept only when it has
	 * settings or a title, so [A, Header H, B] gives (null, [A]) and (H, [B]), while a list
	 * starting with a header gets no empty first card. A header with nothing after it still makes
	 * a titled, empty group.
	 */
	private List<Group> groups(List<Setting> settings, class_2561 firstTitle) {
		List<Group> groups = new ArrayList<>();
		Group current = new Group(firstTitle, new ArrayList<>());
		for (Setting setting : settings) {
			if (setting instanceof Setting.Header header) {
				if (!current.settings.isEmpty() || current.title != null) {
					groups.add(current);
				}
				current = new Group(header.label, new ArrayList<>());
				continue;
			}
			current.settings.add(setting);
		}
		if (!current.settings.isEmpty() || current.title != null) {
			groups.add(current);
		}
		return groups;
	}

	/** Paints the groups as cards of rows, scrolled and clipped to the list. */
	private void paintGroups(class_332 graphics, Theme theme, List<Group> groups, int x, int w,
			int listTop, int listBottom, float a, int slide) {
		// Each group takes 13 pixels for a title if it has one, a card as tall as its rows, and a
		// 12-pixel gap. editorPlaced records whether any row placed the text editor this frame.
		int pad = 16;
		int innerX = x + pad;
		// Four extra pixels are left for the scrollbar.
		int innerW = w - pad * 2 - 4;
		boolean editorPlaced = false;

		graphics.method_44379(x + 1, listTop, x + w - 1, listBottom);
		clip(listTop, listBottom);
		int whole = (int) Math.floor(scroll);
		graphics.method_51448().pushMatrix();
		graphics.method_51448().translate(0, -(scroll - whole));
		int y = listTop + 2 - whole + slide;
		for (Group group : groups) {
			if (group.title != null) {
				if (y + 12 > listTop && y < listBottom) {
					if (group.modId != null) {
						ModIcons.draw(graphics, this.field_22793, group.modId, group.title.getString(), 0,
								innerX + 2, y, 9, a);
						text(graphics, group.title.getString(), innerX + 15, y + 1,
								Glass.mul(theme.muted, a), innerW - 20);
						// A section title naming a mod opens that mod.
						addHit(new Hit(Kind.OPEN_MOD, innerX, y - 1,
								Math.min(innerW, this.field_22793.method_27525(group.title) + 18), 11, group.modId, 0));
					} else {
						text(graphics, group.title.getString().toUpperCase(Locale.ROOT), innerX + 4, y + 1,
								Glass.mul(theme.muted, a), innerW - 8);
					}
				}
				y += 13;
			}
			int cardH = 0;
			for (Setting setting : group.settings) {
				// Three rows where one has a tooltip make a 28 + 38 + 28 = 94 pixel card.
				cardH += rowHeight(setting, innerW);
			}
			if (cardH > 0) {
				if (y + cardH > listTop && y < listBottom) {
					Glass.round(graphics, innerX, y, innerW, cardH, CARD_RADIUS, Glass.mul(theme.row, a));
				}
				int rowY = y;
				int index = 0;
				for (Setting setting : group.settings) {
					int h = rowHeight(setting, innerW);
					if (rowY + h > listTop && rowY < listBottom) {
						// Hairlines go between rows, never above the first.
						if (index > 0) {
							Glass.hairlineH(graphics, innerX + 12, rowY, innerW - 24, Glass.mul(theme.panelEdge, a));
						}
						editorPlaced |= paintRow(graphics, theme, setting, innerX, rowY, innerW, h, a, listTop, listBottom);
					}
					rowY += h;
					index++;
				}
			}
			y += cardH + 12;
		}
		graphics.method_51448().popMatrix();
		clip(Integer.MIN_VALUE, Integer.MAX_VALUE);
		graphics.method_44380();

		// Same height recovery as the home page, without the extra margin since the last group
		// already adds its 12-pixel gap.
		contentHeight = Math.max(1, y + whole - slide - listTop);
		clampScroll();
		paintScrollbar(graphics, theme, x + w - 6, listTop, listBottom, a);

		// The editor detaches the moment its row scrolls away.
		if (editing != null && !editorPlaced) {
			commitText();
		}
	}

	/**
	 * A tooltip that is missing or blank keeps the short row; any other gives the tall row with a
	 * subline.
	 */
	private int rowHeight(Setting setting, int width) {
		if (setting.tooltip == null || setting.tooltip.getString().isBlank()) {
			return ROW;
		}
		return ROW_TALL;
	}

	/** Paints one row. Returns true when it placed the text editor. */
	private boolean paintRow(class_332 graphics, Theme theme, Setting setting, int x, int y, int w, int h,
			float baseAlpha, int clipTop, int clipBottom) {
		// Disabled settings draw at 45% and register no hit for their control; the toggle, action
		// and key rows make the whole row clickable. The reset button appears once the setting
		// differs from its default and only becomes clickable past half of its fade-in.
		boolean enabled = setting.enabled();
		float a = baseAlpha * (enabled ? 1F : 0.45F);
		// Hover counts only while the pointer is inside the clipped list, not over a row scrolled
		// beneath its edge.
		boolean visible = mouseY >= clipTop && mouseY < clipBottom;
		boolean hot = visible && inside(x, y, w, h);
		String key = keyOf(setting);
		float hover = anim.to(key + ":hover", hot && enabled ? 1F : 0F);

		if (hover > 0.01F) {
			Glass.round(graphics, x + 3, y + 2, w - 6, h - 4, 6F, Glass.mul(theme.rowHot, baseAlpha * hover));
		}

		boolean truncatedTip = false;
		int right = x + w - 10;
		int controlW = controlWidth(setting, w);
		// At least 30 pixels. A 400-pixel row with a toggle leaves 400 - 24 - 26 - 20 = 330.
		int labelMax = Math.max(30, w - 24 - controlW - 20);
		boolean tall = h == ROW_TALL;
		// Tall rows put the label at y + 8 and the subline 12 below; short rows centre it, (28 -
		// 8) / 2 = 10 pixels down.
		int labelY = tall ? y + 8 : y + (h - 8) / 2;
		text(graphics, setting.label.getString(), x + 12, labelY, Glass.mul(theme.ink, a), labelMax);
		if (tall) {
			// The description as a subline under the label: one line, and
			// anything longer goes to a hover.
			String sub = setting.tooltip.getString();
			String fitted = fit(sub, labelMax);
			truncatedTip = !fitted.equals(sub);
			text(graphics, fitted, x + 12, labelY + 12, Glass.mul(theme.muted, a), labelMax);
		}
		// The tooltip shows the full text of whatever was cut.
		if (hot) {
			boolean labelCut = this.field_22793.method_27525(setting.label) > labelMax;
			// A cut subline wins over a cut label. Passing null still keeps the hover timer
			// running without showing a tip.
			hover(setting, truncatedTip ? setting.tooltip : labelCut ? setting.label : null);
		}

		int midY = y + h / 2;
		boolean placed = false;

		if (setting instanceof Setting.Toggle toggle) {
			paintToggle(graphics, theme, toggle, right, midY, a, key);
			if (enabled) {
				addHit(new Hit(Kind.TOGGLE, x, y, w, h, toggle, 0));
			}
		} else if (setting instanceof Setting.Slider slider) {
			paintSlider(graphics, theme, slider, right, midY, controlW, a, key, enabled, y, h);
		} else if (setting instanceof Setting.Cycle cycle) {
			paintCycle(graphics, theme, cycle, right, midY, controlW, a, key, enabled);
		} else if (setting instanceof Setting.Color color) {
			paintSwatch(graphics, theme, color, right, midY, a, enabled);
		} else if (setting instanceof Setting.Text textSetting) {
			placed = paintTextField(graphics, theme, textSetting, right, midY, controlW, a, enabled, clipTop, clipBottom);
		} else if (setting instanceof Setting.Action action) {
			paintAction(graphics, theme, action, right, midY, a, key, hot);
			if (enabled) {
				addHit(new Hit(Kind.ACTION, x, y, w, h, action, 0));
			}
		} else if (setting instanceof Setting.Key keySetting) {
			paintKey(graphics, theme, keySetting, right, midY, controlW, a, key, hot);
			if (enabled) {
				addHit(new Hit(Kind.KEY, x, y, w, h, keySetting, 0));
			}
		} else if (setting instanceof Setting.Info info) {
			class_2561 value = safe(info.value);
			String shown = fit(value.getString(), controlW);
			text(graphics, shown, right - this.field_22793.method_1727(shown), midY - 4, Glass.mul(theme.muted, a), controlW);
		}

		// Reset button, only once the setting differs from its default.
		float reset = anim.to(key + ":reset", setting.changed() ? 1F : 0F);
		if (reset > 0.02F) {
			// Placed 18 pixels left of the control's reserved width.
			int rx = right - controlW - 18;
			boolean rhot = inside(rx - 1, midY - 7, 14, 14);
			Glass.circle(graphics, rx + 6, midY, 6.5F, Glass.mul(rhot ? theme.accent : theme.track, a * reset * (rhot ? 1F : 0.6F)));
			Icons.reset(graphics, rx + 2.5F, midY - 3.5F, Glass.mul(rhot ? theme.onAccent : theme.ink, a * reset));
			if (enabled && reset > 0.5F) {
				addHit(new Hit(Kind.RESET, rx - 1, midY - 7, 14, 14, setting, 0));
			}
		}
		return placed;
	}

	/**
	 * Width reserved at the row's right for the control, which also limits the label. A text field
	 * takes a third of the row clamped to 90..150, so 120 for a 360-pixel row; a slider takes its
	 * track plus 40 for the value text. Setting types not listed reserve nothing.
	 */
	private int controlWidth(Setting setting, int rowWidth) {
		if (setting instanceof Setting.Toggle) {
			return 26;
		}
		if (setting instanceof Setting.Slider) {
			return sliderTrack(rowWidth) + 40;
		}
		if (setting instanceof Setting.Cycle cycle) {
			return cycleWidth(cycle);
		}
		if (setting instanceof Setting.Color color) {
			return 32 + this.field_22793.method_1727(color.alpha ? "#FFFFFFFF" : "#FFFFFF");
		}
		if (setting instanceof Setting.Text) {
			return Math.min(150, Math.max(90, rowWidth / 3));
		}
		if (setting instanceof Setting.Action action) {
			return action.button.getString().isEmpty() ? 16 : this.field_22793.method_27525(action.button) + 16;
		}
		if (setting instanceof Setting.Info) {
			return Math.max(40, rowWidth / 3);
		}
		if (setting instanceof Setting.Key keySetting) {
			return Math.max(70, this.field_22793.method_27525(keyLabel(keySetting)) + 18);
		}
		return 0;
	}

	/**
	 * A quarter of the row clamped to 60..120: 400 gives 100, 200 gives 60.
	 */
	private static int sliderTrack(int rowWidth) {
		return class_3532.method_15340(rowWidth / 4, 60, 120);
	}

	/**
	 * The classic look draws a checkbox; otherwise the knob moves from x + 2 to x + 14 as p goes
	 * from 0 to 1, since w - h is 12.
	 */
	private void paintToggle(class_332 graphics, Theme theme, Setting.Toggle toggle, int right, int midY,
			float a, String key) {
		boolean on = toggle.get.getAsBoolean();
		if (Theme.isClassic()) {
			Glass.vanillaCheckbox(graphics, right - 14, midY - 7, 14, on,
					inside(right - 26, midY - 7, 26, 14), a);
			return;
		}
		float p = anim.to(key + ":on", on ? 1F : 0F);
		int w = 26;
		int h = 14;
		int x = right - w;
		int y = midY - h / 2;
		Glass.round(graphics, x, y, w, h, h / 2F, Glass.mul(Glass.mix(theme.track, theme.accent, p), a));
		float knobX = x + 2 + p * (w - h);
		Glass.circle(graphics, knobX + 5F, y + 7, 5.5F, Glass.mul(0x33000000, a));
		Glass.circle(graphics, knobX + 5F, y + 7, 5F, Glass.mul(0xFFFFFFFF, a));
	}

	/**
	 * Maps the value into 0..1, using 0 when max does not exceed min. A value of 2.5 on 0..10
	 * gives t = 0.25, putting the knob 25 pixels into a 100-pixel track. The value text sits left
	 * of the track, limited to 40 pixels.
	 */
	private void paintSlider(class_332 graphics, Theme theme, Setting.Slider slider, int right, int midY,
			int controlW, float a, String key, boolean enabled, int rowY, int rowH) {
		int trackW = controlW - 40;
		int tx = right - trackW - 5;
		double range = slider.max - slider.min;
		float target = range <= 0 ? 0 : (float) class_3532.method_15350((slider.get.getAsDouble() - slider.min) / range, 0, 1);
		boolean dragging = drag == Drag.SLIDER && dragSlider == slider;
		// While dragging the knob follows the value directly.
		float t = dragging ? target : anim.to(key + ":t", target);
		if (dragging) {
			anim.set(key + ":t", target); // never ease after the hand
		}
		// Hover spans the row's height and five pixels beyond each end of the track.
		boolean hot = enabled && inside(tx - 5, rowY, trackW + 10, rowH);

		if (Theme.isClassic()) {
			Glass.vanillaSlider(graphics, tx - 4, midY - 7, trackW + 8, 14, t, hot || dragging, a);
			String shownValue = format(slider.get.getAsDouble(), slider.step) + slider.suffix;
			text(graphics, shownValue,
					tx - 8 - this.field_22793.method_1727(shownValue), midY - 4,
					Glass.mul(dragging ? theme.accentInk : theme.muted, a), 40);
			if (enabled) {
				// The hit is six pixels wider on each side than the track; trackX and trackW let
				// applySlider map the pointer onto the track alone.
				Hit hit = new Hit(Kind.SLIDER, tx - 6, rowY + 2, trackW + 12, rowH - 4, slider, 0);
				hit.trackX = tx;
				hit.trackW = trackW;
				addHit(hit);
			}
			return;
		}

		float grow = anim.to(key + ":grow", hot || dragging ? 1F : 0F);
		float trackH = 4 + grow;
		Glass.round(graphics, tx, midY - trackH / 2, trackW, trackH, trackH / 2F, Glass.mul(theme.track, a));
		Glass.round(graphics, tx, midY - trackH / 2, Math.max(trackH, trackW * t), trackH, trackH / 2F, Glass.mul(theme.accent, a));
		float knob = 5 + grow;
		float kx = tx + trackW * t;
		Glass.circle(graphics, kx, midY + 0.5F, knob + 0.5F, Glass.mul(0x40000000, a));
		Glass.circle(graphics, kx, midY, knob, Glass.mul(0xFFFFFFFF, a));

		String value = format(slider.get.getAsDouble(), slider.step) + slider.suffix;
		int valueW = this.field_22793.method_1727(value);
		text(graphics, value, tx - 8 - valueW, midY - 4, Glass.mul(dragging ? theme.accentInk : theme.muted, a), 40);

		if (enabled) {
			Hit hit = new Hit(Kind.SLIDER, tx - 6, rowY + 2, trackW + 12, rowH - 4, slider, 0);
			hit.trackX = tx;
			hit.trackW = trackW;
			addHit(hit);
		}
	}

	/**
	 * Segmented controls need 4 + (text + 14) per choice; otherwise the widest choice plus 34 for
	 * the arrows, capped at 150.
	 */
	private int cycleWidth(Setting.Cycle cycle) {
		if (segmented(cycle)) {
			int total = 4;
			for (class_2561 choice : cycle.choices) {
				total += this.field_22793.method_27525(choice) + 14;
			}
			return total;
		}
		int widest = 0;
		for (class_2561 choice : cycle.choices) {
			widest = Math.max(widest, this.field_22793.method_27525(choice));
		}
		return Math.min(150, widest + 34);
	}

	/** Short sets of two to four choices that fit are shown side by side. */
	private boolean segmented(Setting.Cycle cycle) {
		// Fewer than two or more than four choices never use segments, and neither does a set
		// wider than 190 pixels.
		if (cycle.choices.size() < 2 || cycle.choices.size() > 4) {
			return false;
		}
		int total = 4;
		for (class_2561 choice : cycle.choices) {
			total += this.field_22793.method_27525(choice) + 14;
		}
		return total <= 190;
	}

	private void paintCycle(class_332 graphics, Theme theme, Setting.Cycle cycle, int right, int midY,
			int controlW, float a, String key, boolean enabled) {
		// Segmented cycles get one hit per choice with its index in extra. Otherwise the left half
		// steps back and the right half steps forward; with no choices an empty label is shown and
		// the arrows do nothing.
		int h = 16;
		int x = right - controlW;
		int y = midY - h / 2;
		int index = cycle.index();

		if (Theme.isClassic() && !segmented(cycle)) {
			Glass.vanillaButton(graphics, x, y, controlW, h, enabled && inside(x, y, controlW, h), enabled, a);
		} else {
			Glass.round(graphics, x, y, controlW, h, h / 2F, Glass.mul(theme.field, a));
		}
		if (segmented(cycle)) {
			int sx = x + 2;
			float targetX = sx;
			float targetW = 0;
			int[] xs = new int[cycle.choices.size()];
			int[] ws = new int[cycle.choices.size()];
			for (int i = 0; i < cycle.choices.size(); i++) {
				ws[i] = this.field_22793.method_27525(cycle.choices.get(i)) + 14;
				xs[i] = sx;
				if (i == index) {
					targetX = sx;
					targetW = ws[i];
				}
				sx += ws[i];
			}
			// The highlight eases its position and width toward the selected segment.
			float hx = anim.to(key + ":segx", targetX);
			float hw = anim.to(key + ":segw", targetW);
			Glass.round(graphics, hx, y + 2, hw, h - 4, (h - 4) / 2F, Glass.mul(theme.accent, a));
			for (int i = 0; i < xs.length; i++) {
				boolean hot = enabled && inside(xs[i], y, ws[i], h);
				float on = anim.to(key + ":seg" + i, i == index ? 1F : 0F);
				int ink = Glass.mix(hot ? theme.ink : theme.muted, theme.onAccent, on);
				text(graphics, cycle.choices.get(i).getString(), xs[i] + 7, y + 4, Glass.mul(ink, a), ws[i]);
				if (enabled) {
					addHit(new Hit(Kind.CYCLE_SET, xs[i], y, ws[i], h, cycle, i));
				}
			}
			return;
		}
		// Odd widths give the extra pixel to the right half: 101 splits into 50 and 51.
		boolean leftHot = enabled && inside(x, y, controlW / 2, h);
		boolean rightHot = enabled && inside(x + controlW / 2, y, controlW - controlW / 2, h);
		text(graphics, "‹", x + 6, y + 4, Glass.mul(leftHot ? theme.accentInk : theme.muted, a), 8);
		text(graphics, "›", x + controlW - 10, y + 4, Glass.mul(rightHot ? theme.accentInk : theme.muted, a), 8);
		class_2561 choice = cycle.choices.isEmpty() ? class_2561.method_43473() : cycle.choices.get(index);
		String label = fit(choice.getString(), controlW - 30);
		text(graphics, label, x + (controlW - this.field_22793.method_1727(label)) / 2, y + 4, Glass.mul(theme.ink, a), controlW - 20);

		if (enabled) {
			addHit(new Hit(Kind.CYCLE_PREV, x, y, controlW / 2, h, cycle, 0));
			addHit(new Hit(Kind.CYCLE_NEXT, x + controlW / 2, y, controlW - controlW / 2, h, cycle, 0));
		}
	}

	/**
	 * Settings without alpha are forced opaque before drawing; a checkerboard shows only when
	 * alpha is below 255. The hit covers the hex label and the swatch, with three pixels above and
	 * below.
	 */
	private void paintSwatch(class_332 graphics, Theme theme, Setting.Color color, int right, int midY,
			float a, boolean enabled) {
		int w = 26;
		int h = 14;
		int x = right - w;
		int y = midY - h / 2;
		int argb = color.get.getAsInt();
		if (!color.alpha) {
			argb |= 0xFF000000;
		}
		if (color.alpha && (argb >>> 24 & 0xFF) < 255) {
			Glass.checker(graphics, x + 1, y + 1, w - 2, h - 2, 3);
		}
		Glass.round(graphics, x, y, w, h, 4F, Glass.mul(argb, a));
		boolean open = colorEdit == color;
		Glass.outline(graphics, x, y, w, h, 4F, Glass.mul(open ? theme.accent : 0x40FFFFFF, a), open ? 2F : 1F);

		String hex = hex(argb, color.alpha);
		text(graphics, hex, x - 6 - this.field_22793.method_1727(hex), midY - 4, Glass.mul(theme.muted, a), 60);
		// Only the swatch whose popover is open records its rectangle.
		if (open) {
			colorX = x;
			colorY = y;
			colorW = w;
			colorH = h;
		}
		if (enabled) {
			addHit(new Hit(Kind.COLOR, x - 6 - this.field_22793.method_1727(hex), y - 3,
					w + 6 + this.field_22793.method_1727(hex), h + 6, color, 0));
		}
	}

	/**
	 * While this setting is being edited the live edit box draws the value. It returns false when
	 * the box is not wholly inside the clip, which makes paintGroups commit the edit. An empty
	 * value shows an ellipsis in the muted colour.
	 */
	private boolean paintTextField(class_332 graphics, Theme theme, Setting.Text setting, int right, int midY,
			int controlW, float a, boolean enabled, int clipTop, int clipBottom) {
		int h = 16;
		int x = right - controlW;
		int y = midY - h / 2;
		boolean active = editing == setting;

		Glass.round(graphics, x, y, controlW, h, 5F, Glass.mul(theme.field, a));
		Glass.outline(graphics, x, y, controlW, h, 5F, Glass.mul(active ? theme.accent : theme.panelEdge, a),
				active ? 2F : 1F);

		if (active) {
			if (y < clipTop || y + h > clipBottom) {
				return false;
			}
			textEdit.method_46421(x + 5);
			textEdit.method_46419(y + 4);
			textEdit.method_25358(controlW - 10);
			textEdit.method_1868(theme.ink);
			return true;
		}
		String value = safeString(setting.get);
		String shown = value.isEmpty() ? "…" : fit(value, controlW - 12);
		text(graphics, shown, x + 5, y + 4, Glass.mul(value.isEmpty() ? theme.muted : theme.ink, a), controlW - 10);
		if (enabled) {
			addHit(new Hit(Kind.TEXT, x, y, controlW, h, setting, 0));
		}
		return false;
	}

	/**
	 * Used for width, so the key button widens to fit the prompt while it listens.
	 */
	private class_2561 keyLabel(Setting.Key setting) {
		if (binding == setting) {
			return class_2561.method_43471("g0blinlib.key.press");
		}
		return setting.mapping.method_16007();
	}

	/**
	 * Ink precedence: listening uses the accent ink, a conflicting mapping the danger colour, a
	 * mapping for which method_1415 is true the muted colour, everything else the normal ink.
	 */
	private void paintKey(class_332 graphics, Theme theme, Setting.Key setting, int right, int midY,
			int controlW, float a, String key, boolean hot) {
		boolean listening = binding == setting;
		float hover = anim.to(key + ":key", hot || listening ? 1F : 0F);
		int w = controlW;
		int h = 16;
		int x = right - w;
		int bg = listening ? Glass.mix(theme.row, theme.accent, 0.45F)
				: Glass.mix(theme.row, theme.rowHot, hover);
		if (Theme.isClassic()) {
			Glass.vanillaButton(graphics, x, midY - h / 2, w, h, hot || listening, true, a);
		} else {
			Glass.round(graphics, x, midY - h / 2F, w, h, 6F, Glass.mul(bg, a));
			Glass.outline(graphics, x, midY - h / 2F, w, h, 6F,
					Glass.mul(listening ? theme.accent : theme.panelEdge, a), listening ? 1.5F : 1F);
		}
		String label = listening ? class_2561.method_43471("g0blinlib.key.press").getString()
				: setting.mapping.method_16007().getString();
		int ink = listening ? theme.accentInk
				: setting.conflicts() ? theme.danger
				: setting.mapping.method_1415() ? theme.muted : theme.ink;
		String shown = fit(label, w - 10);
		text(graphics, shown, x + (w - this.field_22793.method_1727(shown)) / 2, midY - 4, Glass.mul(ink, a), w - 6);
	}

	/**
	 * Classic buttons are at least 20 pixels wide and use a glyph when the label is empty.
	 * Otherwise an unlabeled action is a round button whose glyph nudges one pixel right on hover,
	 * and a labeled one a pill that fills toward the accent.
	 */
	private void paintAction(class_332 graphics, Theme theme, Setting.Action action, int right, int midY,
			float a, String key, boolean hot) {
		float hover = anim.to(key + ":btn", hot ? 1F : 0F);

		if (Theme.isClassic()) {
			// A vanilla button, with a glyph when there is no label.
			String label = action.button.getString().isEmpty() ? "›" : action.button.getString();
			int bw = Math.max(20, this.field_22793.method_1727(label) + 16);
			Glass.vanillaButton(graphics, right - bw, midY - 8, bw, 16, hot, true, a);
			text(graphics, label, right - bw + (bw - this.field_22793.method_1727(label)) / 2, midY - 4,
					Glass.mul(hot ? 0xFFFFFFA0 : 0xFFFFFFFF, a), bw);
			return;
		}
		if (action.button.getString().isEmpty()) {
			// No label: a round "go" button.
			Glass.circle(graphics, right - 8, midY, 8F, Glass.mul(Glass.mix(theme.track, theme.accent, hover), a * (0.6F + 0.4F * hover)));
			text(graphics, "›", right - 9 + Math.round(hover), midY - 4, Glass.mul(Glass.mix(theme.ink, theme.onAccent, hover), a), 8);
			return;
		}
		int w = this.field_22793.method_27525(action.button) + 16;
		int h = 16;
		int x = right - w;
		Glass.round(graphics, x, midY - h / 2F, w, h, 6F,
				Glass.mul(Glass.mix(Glass.mix(theme.row, theme.accent, 0.3F), theme.accent, hover), a));
		text(graphics, action.button.getString(), x + 8, midY - 4,
				Glass.mul(Glass.mix(theme.accentInk, theme.onAccent, hover), a), w);
	}

	/* ---------------------------------------------------------------- */
	/* Colour popover                                                   */
	/* ---------------------------------------------------------------- */

	/** Opens the picker for a colour, or closes it when it is already open. */
	private void openColor(Setting.Color color) {
		// Any text edit is committed first. The picker is synced before the hex box is written,
		// and the write is wrapped in syncingHex so it does not bounce back into the setting;
		// colours without alpha are shown opaque.
		commitText();
		if (colorEdit == color) {
			closeColor();
			return;
		}
		colorEdit = color;
		syncPicker(color.get.getAsInt());
		syncingHex = true;
		hexEdit.method_1852(hex(color.get.getAsInt() | (color.alpha ? 0 : 0xFF000000), color.alpha));
		syncingHex = false;
	}

	/**
	 * Only picker drags are cancelled; a slider or scrollbar drag keeps running. hexEdit can be
	 * null before the boxes are first built.
	 */
	private void closeColor() {
		colorEdit = null;
		if (hexEdit != null) {
			hexEdit.method_25365(false);
			hexEdit.method_46421(-1000);
		}
		if (drag == Drag.SV || drag == Drag.HUE || drag == Drag.ALPHA) {
			drag = Drag.NONE;
		}
	}

	/**
	 * Hue is taken only when saturation and value are above zero, and saturation only when value
	 * is, because grey has no hue and black no saturation. Picking pure black after red keeps hue
	 * and saturation and only drops value to 0, so the knobs stay where they were.
	 */
	private void syncPicker(int argb) {
		float[] hsv = java.awt.Color.RGBtoHSB(argb >> 16 & 0xFF, argb >> 8 & 0xFF, argb & 0xFF, null);
		if (hsv[1] > 0.001F && hsv[2] > 0.001F) {
			pickH = hsv[0];
		}
		if (hsv[2] > 0.001F) {
			pickS = hsv[1];
		}
		pickV = hsv[2];
		pickA = (argb >>> 24 & 0xFF) / 255F;
	}

	/**
	 * Colours without alpha always get 255; otherwise pickA 0.5 becomes round(127.5) = 128.
	 */
	private int pickedColor() {
		int rgb = java.awt.Color.HSBtoRGB(pickH, pickS, pickV) & 0xFFFFFF;
		int alphaByte = colorEdit != null && colorEdit.alpha ? Math.round(pickA * 255F) : 0xFF;
		return alphaByte << 24 | rgb;
	}

	/**
	 * Writes the setting, then mirrors the new value into the hex box without triggering hexTyped.
	 */
	private void applyPicked() {
		if (colorEdit == null) {
			return;
		}
		int argb = pickedColor();
		colorEdit.set.accept(argb);
		syncingHex = true;
		hexEdit.method_1852(hex(argb, colorEdit.alpha));
		syncingHex = false;
	}

	/**
	 * Acts only on complete input: six digits keep the current alpha (opaque for settings without
	 * alpha), eight digits are taken only when the setting has alpha. Other lengths do nothing, so
	 * partial typing changes nothing. Eight digits go through Long because values above 7FFFFFFF
	 * do not fit a signed int parse.
	 */
	private void hexTyped(String value) {
		if (syncingHex || colorEdit == null) {
			return;
		}
		String raw = value.trim();
		if (raw.startsWith("#")) {
			raw = raw.substring(1);
		}
		try {
			if (raw.length() == 6) {
				int rgb = Integer.parseUnsignedInt(raw, 16);
				int argb = (colorEdit.alpha ? Math.round(pickA * 255F) << 24 : 0xFF000000) | rgb;
				colorEdit.set.accept(argb);
				syncPicker(argb);
				touch();
			} else if (raw.length() == 8 && colorEdit.alpha) {
				int argb = (int) Long.parseLong(raw, 16);
				colorEdit.set.accept(argb);
				syncPicker(argb);
				touch();
			}
		} catch (NumberFormatException ignored) {
			// wait for a valid value
		}
	}

	/**
	 * Resyncs from the setting when nothing is dragged, the hex box is not focused and the stored
	 * colour differs, so outside changes such as a reset show up. Width is 130 + 14 per bar + 8:
	 * 166 with alpha, 152 without. The popover is right-aligned to the swatch, placed below it
	 * unless that overflows, then above, and finally clamped inside the panel.
	 */
	private void paintColorPopover(class_332 graphics) {
		Theme theme = Theme.get();
		Metrics m = metrics();
		Setting.Color color = colorEdit;
		if (drag == Drag.NONE && !hexEdit.method_25370()
				&& (color.get.getAsInt() | (color.alpha ? 0 : 0xFF000000)) != pickedColor()) {
			syncPicker(color.get.getAsInt() | (color.alpha ? 0 : 0xFF000000));
		}

		int bars = color.alpha ? 2 : 1;
		int pw = 130 + bars * 14 + 8;
		int ph = 136;
		int px = class_3532.method_15340(colorX + colorW - pw, m.x + m.side + 6, m.x + m.w - pw - 6);
		int py = colorY + colorH + 6;
		if (py + ph > m.y + m.h - 4) {
			py = colorY - ph - 6;
		}
		py = class_3532.method_15340(py, m.y + 4, m.y + m.h - ph - 4);

		Glass.shadow(graphics, px, py, pw, ph, 10F, 12F, 0xAA000000);
		Glass.round(graphics, px, py, pw, ph, 10F, Theme.withAlpha(theme.panel, 1F));
		Glass.outline(graphics, px, py, pw, ph, 10F, theme.panelEdge, 1F);
		// Added before the inner zones, so hitAt's last-match rule prefers them and this only
		// catches the gaps.
		addHit(new Hit(Kind.POPOVER, px, py, pw, ph, null, 0));

		// Saturation / value square.
		int svX = px + 10;
		int svY = py + 10;
		int svW = 120;
		int svH = 76;
		// Drawn as vertical slices, each fading from its saturation at full
		// value down to black.
		int step = 2;
		for (int i = 0; i < svW; i += step) {
			// Saturation is sampled at each column's centre: the first column uses 1 / 120.
			float s = (i + step / 2F) / svW;
			int top = java.awt.Color.HSBtoRGB(pickH, s, 1F) | 0xFF000000;
			Glass.gradientV(graphics, svX + i, svY, Math.min(step, svW - i), svH, top, 0xFF000000);
		}
		Glass.outline(graphics, svX, svY, svW, svH, 3F, 0x40FFFFFF, 1F);
		float kx = svX + pickS * svW;
		float ky = svY + (1F - pickV) * svH;
		Glass.circle(graphics, kx, ky, 4.5F, 0xFF000000);
		Glass.circle(graphics, kx, ky, 3.5F, 0xFFFFFFFF);
		Glass.circle(graphics, kx, ky, 2.5F, pickedColor() | 0xFF000000);
		addHit(new Hit(Kind.SV, svX, svY, svW, svH, null, 0));

		// Hue bar.
		int hueX = svX + svW + 6;
		for (int i = 0; i < svH; i += 2) {
			// The hue bar is built from 2-pixel strips, each at hue (i + 1) / svH.
			int c = java.awt.Color.HSBtoRGB((i + 1F) / svH, 1, 1) | 0xFF000000;
			Glass.rect(graphics, hueX, svY + i, 8, Math.min(2, svH - i), c);
		}
		Glass.outline(graphics, hueX, svY, 8, svH, 2F, 0x40FFFFFF, 1F);
		float hy = svY + pickH * svH;
		Glass.round(graphics, hueX - 2, hy - 2, 12, 4, 2F, 0xFFFFFFFF);
		Glass.outline(graphics, hueX - 2, hy - 2, 12, 4, 2F, 0x80000000, 1F);
		addHit(new Hit(Kind.HUE, hueX - 2, svY, 12, svH, null, 0));

		// Alpha bar.
		if (color.alpha) {
			int alphaX = hueX + 14;
			Glass.checker(graphics, alphaX, svY, 8, svH, 4);
			int opaque = pickedColor() | 0xFF000000;
			Glass.gradientV(graphics, alphaX, svY, 8, svH, opaque, opaque & 0x00FFFFFF);
			Glass.outline(graphics, alphaX, svY, 8, svH, 2F, 0x40FFFFFF, 1F);
			// The top of the bar is opaque, so pickA 1 puts the knob at the top.
			float ay = svY + (1F - pickA) * svH;
			Glass.round(graphics, alphaX - 2, ay - 2, 12, 4, 2F, 0xFFFFFFFF);
			Glass.outline(graphics, alphaX - 2, ay - 2, 12, 4, 2F, 0x80000000, 1F);
			addHit(new Hit(Kind.ALPHA, alphaX - 2, svY, 12, svH, null, 0));
		}

		// Hex field + preview + reset.
		int rowY = svY + svH + 8;
		int fieldW = 70;
		boolean focused = hexEdit.method_25370();
		Glass.round(graphics, svX, rowY, fieldW, 16, 5F, theme.field);
		Glass.outline(graphics, svX, rowY, fieldW, 16, 5F, focused ? theme.accent : theme.panelEdge, focused ? 2F : 1F);
		hexEdit.method_46421(svX + 5);
		hexEdit.method_46419(rowY + 4);
		hexEdit.method_25358(fieldW - 10);
		hexEdit.method_1868(theme.ink);

		int preview = pickedColor();
		if (color.alpha) {
			Glass.checker(graphics, svX + fieldW + 6, rowY + 1, 30, 14, 3);
		}
		Glass.round(graphics, svX + fieldW + 6, rowY, 32, 16, 5F, preview);
		Glass.outline(graphics, svX + fieldW + 6, rowY, 32, 16, 5F, 0x40FFFFFF, 1F);

		// The reset hit carries this colour setting, which is what lets the click handler treat it
		// as part of the popover.
		if (color.changed()) {
			int rx = px + pw - 22;
			boolean hot = inside(rx, rowY + 1, 14, 14);
			Glass.circle(graphics, rx + 7, rowY + 8, 7F, hot ? theme.accent : theme.track);
			Icons.reset(graphics, rx + 3.5F, rowY + 4.5F, hot ? theme.onAccent : theme.ink);
			addHit(new Hit(Kind.RESET, rx, rowY + 1, 14, 14, color, 0));
		}

		// Preset swatches.
		int presetY = rowY + 22;
		int size = 10;
		// Spacing for twelve 10-pixel swatches: (166 - 20 - 120) / 11 = 2 with alpha; without
		// alpha it computes 1 and is raised to 2.
		int gap = Math.max(2, (pw - 20 - PRESETS.length * size) / Math.max(1, PRESETS.length - 1));
		for (int i = 0; i < PRESETS.length; i++) {
			int sx = svX + i * (size + gap);
			// Stops at the first swatch that would cross the right padding; at width 152 that
			// leaves 11 of the 12.
			if (sx + size > px + pw - 8) {
				break;
			}
			boolean hot = inside(sx - 1, presetY - 1, size + 2, size + 2);
			Glass.round(graphics, sx, presetY, size, size, 3F, PRESETS[i]);
			Glass.outline(graphics, sx, presetY, size, size, 3F, hot ? theme.ink : 0x30FFFFFF, hot ? 2F : 1F);
			// The preset colour travels in extra.
			addHit(new Hit(Kind.PRESET, sx - 1, presetY - 1, size + 2, size + 2, null, PRESETS[i]));
		}
	}

	/* ---------------------------------------------------------------- */
	/* Tooltips                                                         */
	/* ---------------------------------------------------------------- */

	private void hover(Object key, class_2561 tip) {
		// Keys are compared by identity; a new key restarts the timer. The tip is set only after
		// 650 ms on the same key.
		hoverThisFrame = key;
		if (key != hoverKey) {
			hoverKey = key;
			hoverSince = System.currentTimeMillis();
		}
		if (tip != null && System.currentTimeMillis() - hoverSince > 650) {
			tooltip = tip;
		}
	}

	/**
	 * If nothing was hovered this frame the key is dropped, so hovering the same row again
	 * restarts the delay.
	 */
	private void trackHover() {
		if (hoverThisFrame == null) {
			hoverKey = null;
		}
		hoverThisFrame = null;
	}

	private void paintTooltip(class_332 graphics) {
		// Hidden while dragging or while the popover is open. Lines wrap at 200 pixels. The box
		// sits below-right of the pointer, is pulled left to stay on screen, and flips above the
		// pointer when it would run off the bottom.
		if (tooltip == null || drag != Drag.NONE || colorEdit != null) {
			return;
		}
		// A blank tip shows nothing.
		String raw = tooltip.getString();
		if (raw.isBlank()) {
			return;
		}
		Theme theme = Theme.get();
		int maxW = 200;
		List<class_5481> lines = this.field_22793.method_1728(tooltip, maxW);
		int w = 0;
		for (class_5481 line : lines) {
			w = Math.max(w, this.field_22793.method_30880(line));
		}
		w += 14;
		int h = lines.size() * 10 + 10;
		int x = Math.min(mouseX + 10, this.field_22789 - w - 4);
		int y = mouseY + 12;
		if (y + h > this.field_22790 - 4) {
			y = mouseY - h - 6;
		}
		graphics.method_71048();
		Glass.shadow(graphics, x, y, w, h, 7F, 8F, 0x99000000);
		Glass.round(graphics, x, y, w, h, 7F, Theme.withAlpha(theme.panel, 1F));
		Glass.outline(graphics, x, y, w, h, 7F, theme.panelEdge, 1F);
		int ly = y + 6;
		for (class_5481 line : lines) {
			graphics.method_51430(this.field_22793, line, x + 7, ly, theme.ink, false);
			ly += 10;
		}
	}

	/* ---------------------------------------------------------------- */
	/* Input                                                            */
	/* ---------------------------------------------------------------- */

	@Override
	public boolean method_25402(class_11909 event, boolean doubleClick) {
		// Handles a press in this order: finish key capture, dismiss the colour popover, let edit
		// boxes take clicks on themselves, offer the click to a custom page, then dispatch on the
		// hit zone. A right click on any zone that refers to a changed setting resets it.
		double mx = event.comp_4798();
		double my = event.comp_4799();

		if (binding != null) {
			// The pressed mouse button becomes the binding.
			binding.set(class_3675.class_307.field_1672.method_1447(event.method_74245()));
			binding = null;
			touch();
			UiSound.soft();
			return true;
		}

		// The colour popover closes on any click that is not part of it.
		if (colorEdit != null) {
			Hit hit = hitAt(mx, my);
			// Reset counts as inside only when it belongs to the open colour. A click on the same
			// swatch passes through to the COLOR case, which toggles the popover shut.
			boolean inPopover = hit != null && (hit.kind == Kind.POPOVER || hit.kind == Kind.SV
					|| hit.kind == Kind.HUE || hit.kind == Kind.ALPHA
					|| hit.kind == Kind.PRESET || hit.kind == Kind.RESET && hit.ref == colorEdit);
			if (!inPopover && !(hit != null && hit.kind == Kind.COLOR && hit.ref == colorEdit)) {
				closeColor();
				// The outside click is consumed, so it only closes the popover.
				return true;
			}
		}

		// A click over one of the fields is left to the field itself.
		if (search.method_25405(mx, my) || editing != null && textEdit.method_25405(mx, my)
				|| colorEdit != null && hexEdit.method_25405(mx, my)) {
			return super.method_25402(event, doubleClick);
		}
		search.method_25365(false);
		hexEdit.method_25365(false);

		// A custom page gets clicks inside its rectangle that hit nothing of
		// ours.
		if (currentPage != null && pageArea.contains(mx, my) && hitAt(mx, my) == null) {
			commitText();
			try {
				if (currentPage.mouseClicked(event, doubleClick, pageArea)) {
					return true;
				}
			} catch (RuntimeException ex) {
				DrarilixLib.LOGGER.error("Page click failed", ex);
			}
			return super.method_25402(event, doubleClick);
		}

		Hit hit = hitAt(mx, my);
		// Clicking anything but a text field commits the one being edited.
		if (hit == null || hit.kind != Kind.TEXT) {
			commitText();
		}
		if (hit == null) {
			return super.method_25402(event, doubleClick);
		}

		if (event.method_74245() == 1) {
			if (hit.ref instanceof Setting setting && setting.changed()) {
				setting.reset();
				touch();
				UiSound.soft();
			}
			return true;
		}
		// Buttons other than left and right are swallowed over any zone.
		if (event.method_74245() != 0) {
			return true;
		}

		switch (hit.kind) {
			case HOME -> select(HOME_ID);
			case LIBRARY -> select("g0blinlib");
			case MOD -> select(((ModEntry) hit.ref).id());
			case MOD_SWITCH -> {
				String id = (String) hit.ref;
				boolean on = !DrarilixLib.enabled(id);
				DrarilixLib.setEnabled(id, on);
				UiSound.toggle(on);
			}
			case OPEN_MOD -> select((String) hit.ref);
			case HUD_EDITOR -> {
				UiSound.click();
				// Pending changes are saved before leaving for the HUD editor, which returns to
				// this screen.
				saveTouched();
				field_22787.method_1507(GoblinHud.editor(this, null, null));
			}
			case HUD_MOD -> {
				UiSound.click();
				saveTouched();
				field_22787.method_1507(GoblinHud.editor(this, (String) hit.ref, null));
			}
			case LINK -> {
				UiSound.click();
				try {
					class_156.method_668().method_670((String) hit.ref);
				} catch (RuntimeException ex) {
					DrarilixLib.LOGGER.warn("Could not open {}", hit.ref, ex);
				}
			}
			case CLOSE -> {
				UiSound.click();
				method_25419();
			}
			case CLEAR_SEARCH -> {
				search.method_1852("");
				UiSound.soft();
			}
			case TAB -> {
				GoblinMod page = currentMod();
				// extra holds the tab index; clicking the current tab does nothing.
				if (page != null && category(page) != hit.extra) {
					categories.put(page.id(), hit.extra);
					resetScroll();
					closeColor();
					anim.set("content", 0F); // restart the page transition
					UiSound.soft();
				}
			}
			case TOGGLE -> {
				Setting.Toggle toggle = (Setting.Toggle) hit.ref;
				boolean next = !toggle.get.getAsBoolean();
				toggle.set.accept(next);
				touch();
				UiSound.toggle(next);
			}
			case SLIDER -> {
				drag = Drag.SLIDER;
				dragSlider = (Setting.Slider) hit.ref;
				dragX = hit.trackX;
				dragW = hit.trackW;
				// The value jumps to the pressed point at once; motion continues in the drag
				// handler.
				applySlider(mx);
				UiSound.soft();
			}
			case CYCLE_PREV -> stepCycle((Setting.Cycle) hit.ref, -1);
			case CYCLE_NEXT -> stepCycle((Setting.Cycle) hit.ref, 1);
			case CYCLE_SET -> {
				Setting.Cycle cycle = (Setting.Cycle) hit.ref;
				if (cycle.index() != hit.extra) {
					cycle.set.accept(hit.extra);
					touch();
					UiSound.soft();
				}
			}
			case COLOR -> {
				openColor((Setting.Color) hit.ref);
				UiSound.soft();
			}
			case TEXT -> beginText((Setting.Text) hit.ref);
			case ACTION -> {
				UiSound.click();
				try {
					((Setting.Action) hit.ref).run.run();
				} catch (RuntimeException ex) {
					DrarilixLib.LOGGER.error("Action failed", ex);
				}
				touch();
			}
			case RESET -> {
				((Setting) hit.ref).reset();
				touch();
				UiSound.soft();
			}
			case KEY -> {
				binding = (Setting.Key) hit.ref;
				UiSound.click();
			}
			case SV -> {
				drag = Drag.SV;
				// The square records its full rectangle; the bars below only need their vertical
				// span.
				dragX = hit.x;
				dragY = hit.y;
				dragW = hit.w;
				dragH = hit.h;
				applyDrag(mx, my);
			}
			case HUE -> {
				drag = Drag.HUE;
				dragY = hit.y;
				dragH = hit.h;
				applyDrag(mx, my);
			}
			case ALPHA -> {
				drag = Drag.ALPHA;
				dragY = hit.y;
				dragH = hit.h;
				applyDrag(mx, my);
			}
			case PRESET -> {
				if (colorEdit != null) {
					int argb = hit.extra;
					// Alpha settings keep the current alpha and take only the preset's colour.
					if (colorEdit.alpha) {
						argb = Math.round(pickA * 255F) << 24 | argb & 0xFFFFFF;
					}
					syncPicker(argb);
					applyPicked();
					touch();
					UiSound.soft();
				}
			}
			case SCROLLBAR -> {
				drag = Drag.SCROLLBAR;
				// Recorded, but the drag handler scrolls by deltaY alone.
				dragY = (int) my;
			}
			default -> {
			}
		}
		return true;
	}

	@Override
	public boolean method_25403(class_11909 event, double deltaX, double deltaY) {
		// Scrollbar drags scale pointer motion by the hidden height over the free track. With
		// content 1000, view 300 and a 90-pixel thumb, the ratio is 700 / 210, so 10 pixels of
		// drag scroll 33. scroll is set directly so the thumb stays under the pointer.
		if (drag == Drag.SLIDER && dragSlider != null) {
			applySlider(event.comp_4798());
			return true;
		}
		if (drag == Drag.SV || drag == Drag.HUE || drag == Drag.ALPHA) {
			applyDrag(event.comp_4798(), event.comp_4799());
			return true;
		}
		if (drag == Drag.SCROLLBAR) {
			int thumb = thumbHeight();
			float ratio = (float) (contentHeight - viewHeight) / Math.max(1, viewHeight - thumb);
			scrollTarget = class_3532.method_15363(scrollTarget + (float) deltaY * ratio, 0, Math.max(0, contentHeight - viewHeight));
			scroll = scrollTarget;
			return true;
		}
		// A drag that is none of ours goes to the custom page.
		if (currentPage != null && drag == Drag.NONE) {
			try {
				if (currentPage.mouseDragged(event, deltaX, deltaY, pageArea)) {
					return true;
				}
			} catch (RuntimeException ex) {
				DrarilixLib.LOGGER.error("Page drag failed", ex);
			}
		}
		return super.method_25403(event, deltaX, deltaY);
	}

	@Override
	public boolean method_25406(class_11909 event) {
		// Slider and picker drags mark the mod once, on release, instead of on every motion. The
		// page gets releases only when no drag of this screen was running.
		if (drag != Drag.NONE) {
			if (drag == Drag.SLIDER || drag == Drag.SV || drag == Drag.HUE || drag == Drag.ALPHA) {
				touch();
			}
			drag = Drag.NONE;
			dragSlider = null;
			return true;
		}
		if (currentPage != null) {
			try {
				currentPage.mouseReleased(event, pageArea);
			} catch (RuntimeException ex) {
				DrarilixLib.LOGGER.error("Page release failed", ex);
			}
		}
		return super.method_25406(event);
	}

	@Override
	public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
		// Any wheel turn outside the picker closes it. Over the sidebar a notch scrolls 24 pixels,
		// over a custom page the page always consumes it, elsewhere a notch scrolls the content 32
		// pixels.
		if (colorEdit != null) {
			Hit hit = hitAt(mouseX, mouseY);
			if (hit != null && (hit.kind == Kind.POPOVER || hit.kind == Kind.SV || hit.kind == Kind.HUE
					|| hit.kind == Kind.ALPHA || hit.kind == Kind.PRESET)) {
				return true; // scrolling inside the picker keeps it open
			}
			closeColor();
		}
		Metrics m = metrics();
		if (mouseX < m.x + m.side) {
			sideScrollTarget = class_3532.method_15363(sideScrollTarget - (float) vertical * 24, 0, Math.max(0, sideHeight - sideView));
			return true;
		}
		if (currentPage != null && pageArea.contains(mouseX, mouseY)) {
			try {
				// The wheel over a page never scrolls the panel, even when
				// the page did not use it.
				currentPage.mouseScrolled(mouseX, mouseY, horizontal, vertical, pageArea);
				return true;
			} catch (RuntimeException ex) {
				DrarilixLib.LOGGER.error("Page scroll failed", ex);
				return true;
			}
		}
		// The row under the editor is about to move, so the edit is committed first.
		commitText();
		scrollTarget = class_3532.method_15363(scrollTarget - (float) vertical * 32, 0, Math.max(0, contentHeight - viewHeight));
		return true;
	}

	@Override
	public boolean method_25404(class_11908 event) {
		// While listening for a key every press is consumed: Escape cancels, Delete or Backspace
		// unbinds, an unknown key is ignored, anything else is bound. Escape then backs out one
		// layer at a time: picker, editor, search text, search focus; with none of those it falls
		// to the parent handling.
		int key = event.comp_4795();

		if (binding != null) {
			if (key == GLFW.GLFW_KEY_ESCAPE) {
				binding = null; // escape cancels, it does not bind escape
			} else if (key == GLFW.GLFW_KEY_DELETE || key == GLFW.GLFW_KEY_BACKSPACE) {
				binding.unbind();
				binding = null;
				touch();
			} else if (key != GLFW.GLFW_KEY_UNKNOWN) {
				binding.set(class_3675.class_307.field_1668.method_1447(key));
				binding = null;
				touch();
			}
			UiSound.soft();
			return true;
		}

		boolean ctrl = (event.comp_4797() & GLFW.GLFW_MOD_CONTROL) != 0;

		if (key == GLFW.GLFW_KEY_ESCAPE) {
			if (colorEdit != null) {
				closeColor();
				return true;
			}
			if (editing != null) {
				commitText();
				return true;
			}
			if (!query().isEmpty()) {
				search.method_1852("");
				search.method_25365(false);
				return true;
			}
			if (search.method_25370()) {
				search.method_25365(false);
				return true;
			}
		}
		// Enter commits whatever is focused; it belongs to the editor first.
		if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
			if (editing != null) {
				commitText();
				return true;
			}
			if (hexEdit.method_25370()) {
				hexEdit.method_25365(false);
				return true;
			}
		}
		// Ctrl+F moves focus to the search box from anywhere.
		if (ctrl && key == GLFW.GLFW_KEY_F) {
			commitText();
			search.method_25365(true);
			method_25395(search);
			return true;
		}
		// A focused field gets keys before the menu bind or a page.
		if (search.method_25370() || editing != null || hexEdit.method_25370()) {
			return super.method_25404(event);
		}
		// The open-menu bind closes the hub, unless a page's own edit box is focused and types it.
		if (!(method_25399() instanceof class_342 box && box.method_25370()) && DrarilixLibClient.openMenu.method_1417(event)) {
			method_25419();
			return true;
		}
		// With no field focused, a custom page gets the keys first.
		if (currentPage != null) {
			try {
				if (currentPage.keyPressed(event)) {
					return true;
				}
			} catch (RuntimeException ex) {
				DrarilixLib.LOGGER.error("Page key failed", ex);
			}
		}
		return super.method_25404(event);
	}

	@Override
	public boolean method_25400(class_11905 event) {
		// A focused field types first; whatever it does not take goes to a
		// custom page.
		if ((editing != null || search.method_25370() || hexEdit.method_25370()) && super.method_25400(event)) {
			return true;
		}
		if (currentPage != null) {
			try {
				if (currentPage.charTyped(event)) {
					return true;
				}
			} catch (RuntimeException ex) {
				DrarilixLib.LOGGER.error("Page typing failed", ex);
			}
		}
		return super.method_25400(event);
	}

	/* ---------------------------------------------------------------- */

	@Override
	public void method_25419() {
		// Order matters: the open edit is committed and the page closed before saving, so their
		// last changes are included. Touched mods, the current mod and the HUD are saved before
		// returning to the parent.
		commitText();
		closeColor();
		closePage();
		saveTouched();
		GoblinMod current = currentMod();
		if (current != null) {
			current.save();
		}
		GoblinHud.save();
		field_22787.method_1507(parent);
	}

	@Override
	public void method_25432() {
		// Resets the menu drawing flag and lets the page drop its handlers, on any kind of
		// removal, not only when the screen closes itself.
		Theme.drawingMenu(false);
		closePage();
		super.method_25432();
	}

	/* Selection ------------------------------------------------------- */

	private void select(String id) {
		// Any selection during a search clears the search and proceeds, even to the same id.
		// Otherwise selecting the current id does nothing. A real change commits the edit, closes
		// the picker, saves pending and current changes, resets the scroll and restarts the fade.
		boolean searching = !query().isEmpty();
		if (searching) {
			search.method_1852("");
			search.method_25365(false);
		}
		if (Objects.equals(id, selectedId) && !searching) {
			return;
		}
		commitText();
		closeColor();
		saveTouched();
		GoblinMod previous = currentMod();
		if (previous != null) {
			previous.save();
		}
		selectedId = id;
		resetScroll();
		anim.set("content", 0F); // restart the page transition
		UiSound.soft();
	}

	/**
	 * Both values jump to 0, so the new page starts at the top with no eased scroll.
	 */
	private void resetScroll() {
		scroll = 0;
		scrollTarget = 0;
	}

	/**
	 * Ids of mods changed since the last save.
	 */
	private final Set<String> touched = new HashSet<>();

	/** A change is only remembered here; it is written by {@link #saveTouched()}. */
	private void touch() {
		// During a search the changed setting may belong to any mod, so every mod id is marked.
		// Otherwise only the selected mod is; on home with no search nothing is marked.
		GoblinMod page = currentMod();
		if (!query().isEmpty()) {
			for (GoblinMod mod : GoblinMod.all()) {
				touched.add(mod.id());
			}
		} else if (page != null) {
			touched.add(page.id());
		}
	}

	/** Saves every mod changed since the last call. */
	private void saveTouched() {
		// Ids that no longer resolve are skipped; the set is emptied either way.
		for (String id : touched) {
			GoblinMod page = GoblinMod.get(id);
			if (page != null) {
				page.save();
			}
		}
		touched.clear();
	}

	/**
	 * Wraps at both ends: index 0 stepped back in three choices gives floorMod(-1, 3) = 2. Nothing
	 * happens with no choices.
	 */
	private void stepCycle(Setting.Cycle cycle, int direction) {
		if (cycle.choices.isEmpty()) {
			return;
		}
		cycle.set.accept(Math.floorMod(cycle.index() + direction, cycle.choices.size()));
		touch();
		UiSound.soft();
	}

	/**
	 * Maps the pointer onto the track, snaps to the step, then clamps, since a step need not
	 * divide the range. With min 0, max 1, step 0.4 and the pointer at the end, round(2.5) = 3
	 * gives 1.2, clamped to 1. With step 0.1 and t = 0.37 the value snaps to 0.4.
	 */
	private void applySlider(double mouseX) {
		Setting.Slider slider = dragSlider;
		double t = dragW <= 0 ? 0 : (mouseX - dragX) / dragW;
		double value = slider.min + (slider.max - slider.min) * class_3532.method_15350(t, 0, 1);
		if (slider.step > 0) {
			value = slider.min + Math.round((value - slider.min) / slider.step) * slider.step;
		}
		value = class_3532.method_15350(value, slider.min, slider.max);
		// Avoid 0.30000000000000004.
		value = Math.round(value * 1_000_000D) / 1_000_000D;
		slider.set.accept(value);
	}

	/**
	 * Turns the pointer into picker values relative to the zone stored on press, then writes the
	 * colour. A zero width or height is treated as 1. The value axis is inverted so the top is
	 * bright and the alpha bar's top opaque.
	 */
	private void applyDrag(double mx, double my) {
		if (colorEdit == null) {
			return;
		}
		switch (drag) {
			case SV -> {
				pickS = class_3532.method_15363((float) ((mx - dragX) / Math.max(1, dragW)), 0, 1);
				pickV = 1F - class_3532.method_15363((float) ((my - dragY) / Math.max(1, dragH)), 0, 1);
			}
			// Hue stops at 0.999 because HSBtoRGB treats hue 1 like hue 0, which would make the
			// knob's value read as the top of the bar.
			case HUE -> pickH = class_3532.method_15363((float) ((my - dragY) / Math.max(1, dragH)), 0, 0.999F);
			case ALPHA -> pickA = 1F - class_3532.method_15363((float) ((my - dragY) / Math.max(1, dragH)), 0, 1);
			default -> {
				return;
			}
		}
		applyPicked();
	}

	/**
	 * Opening a field closes the picker; clicking the field already being edited keeps its text
	 * and caret. The length limit is at least 1.
	 */
	private void beginText(Setting.Text setting) {
		closeColor();
		if (editing == setting) {
			return;
		}
		commitText(); // never lose what was being typed
		editing = setting;
		textEdit.method_1880(Math.max(1, setting.maxLength));
		textEdit.method_1852(safeString(setting.get));
		textEdit.method_25365(true);
		method_25395(textEdit);
	}

	/**
	 * A null box value is stored as empty. A setter that throws is logged and the mod is still
	 * marked. The box is unfocused and parked even when nothing was being edited.
	 */
	private void commitText() {
		if (editing != null && textEdit != null) {
			try {
				editing.set.accept(textEdit.method_1882() == null ? "" : textEdit.method_1882());
			} catch (RuntimeException ex) {
				DrarilixLib.LOGGER.error("Text setting failed", ex);
			}
			touch();
		}
		editing = null;
		if (textEdit != null) {
			textEdit.method_25365(false);
			textEdit.method_46421(-1000);
			textEdit.method_46419(-1000);
		}
	}

	/** Keeps the open page while the key stays the same, otherwise opens a new one. */
	private void openPage(String key, Supplier<Page> factory) {
		if (key.equals(pageKey)) {
			return;
		}
		closePage();
		try {
			Page page = factory.get();
			page.init(this);
			currentPage = page;
			pageKey = key;
		} catch (RuntimeException ex) {
			DrarilixLib.LOGGER.error("Could not open page {}", key, ex);
			currentPage = null;
			pageKey = key;
		}
	}

	/**
	 * removed() is called once per closed page; failures are logged and the fields cleared anyway.
	 */
	private void closePage() {
		if (currentPage != null) {
			try {
				currentPage.removed();
			} catch (RuntimeException ex) {
				DrarilixLib.LOGGER.error("Page close failed", ex);
			}
		}
		currentPage = null;
		pageKey = null;
	}

	/**
	 * Page widgets become children of this screen, so the parent input handling reaches them.
	 */
	@Override
	public <T extends class_364 & class_4068 & class_6379> T add(T widget) {
		return method_37063(widget);
	}

	@Override
	public void remove(class_364 widget) {
		method_37066(widget);
	}

	@Override
	public class_327 font() {
		return this.field_22793;
	}

	@Override
	public class_310 minecraft() {
		return this.field_22787;
	}

	/* Lookups --------------------------------------------------------- */

	private GoblinMod currentMod() {
		if (selectedId == HOME_ID) {
			return null;
		}
		return GoblinMod.get(selectedId);
	}

	/**
	 * Searches this frame's list, so an id that vanished returns null.
	 */
	private ModEntry find(String id) {
		for (ModEntry entry : mods()) {
			if (entry.id().equals(id)) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * Outside painting, as in input handlers, this returns the list from the last frame.
	 */
	private List<ModEntry> mods() {
		if (frameMods == null) {
			frameMods = ModEntry.all();
		}
		return frameMods;
	}

	/**
	 * Sidebar filter: a mod shows when its name, its id or any of its settings matches. The id is
	 * compared as stored against the lower-cased query.
	 */
	private List<ModEntry> visibleMods() {
		List<ModEntry> all = mods();
		String query = query();
		if (query.isEmpty()) {
			return all;
		}
		List<ModEntry> filtered = new ArrayList<>();
		for (ModEntry entry : all) {
			if (entry.name().getString().toLowerCase(Locale.ROOT).contains(query) || entry.id().contains(query)
					|| hasMatch(entry, query)) {
				filtered.add(entry);
			}
		}
		return filtered;
	}

	/**
	 * A mod without a page never matches on settings.
	 */
	private static boolean hasMatch(ModEntry entry, String query) {
		if (entry.page() == null) {
			return false;
		}
		for (Category category : entry.page().categories()) {
			for (Setting setting : category.settings()) {
				if (matches(setting, query)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Clamped on read because a mod's category count can shrink; an unknown mod starts on tab 0.
	 */
	private int category(GoblinMod page) {
		if (page.categories().isEmpty()) {
			return 0;
		}
		return class_3532.method_15340(categories.getOrDefault(page.id(), 0), 0, page.categories().size() - 1);
	}

	/**
	 * Keys animations by setting object rather than label, so rows with equal labels in different
	 * mods animate apart.
	 */
	private String keyOf(Setting setting) {
		return "row:" + System.identityHashCode(setting);
	}

	/**
	 * Trimmed and lower-cased, so an all-space query counts as no search.
	 */
	private String query() {
		if (search == null || search.method_1882() == null) {
			return "";
		}
		return search.method_1882().trim().toLowerCase(Locale.ROOT);
	}

	/* Scrolling and geometry ----------------------------------------- */

	private void clampScroll() {
		// Bounds both values to the current content so a shorter page cannot leave the view past
		// its end.
		float max = Math.max(0, contentHeight - viewHeight);
		scrollTarget = class_3532.method_15363(scrollTarget, 0, max);
		scroll = class_3532.method_15363(scroll, 0, max);
	}

	/**
	 * The thumb is the view's share of the content, at least 18 pixels: view 300 over content 1000
	 * gives 90.
	 */
	private int thumbHeight() {
		return Math.max(18, Math.round(viewHeight * ((float) viewHeight / Math.max(1, contentHeight))));
	}

	/**
	 * Hidden when everything fits. The thumb moves through the free track in proportion to scroll:
	 * scroll 350 of 700 with view 300 and thumb 90 puts it 105 pixels down.
	 */
	private void paintScrollbar(class_332 graphics, Theme theme, int x, int top, int bottom, float a) {
		if (contentHeight <= viewHeight) {
			return;
		}
		int thumb = thumbHeight();
		float max = Math.max(1, contentHeight - viewHeight);
		int y = top + Math.round((viewHeight - thumb) * (scroll / max));
		boolean hot = inside(x - 3, top, 8, bottom - top) || drag == Drag.SCROLLBAR;
		float grow = anim.to("scrollbar", hot ? 1F : 0F);
		float w = 2.5F + grow * 1.5F;
		Glass.round(graphics, x + 2 - w / 2, y, w, thumb, w / 2F, Glass.mul(theme.ink, a * (0.25F + 0.3F * grow)));
		addHit(new Hit(Kind.SCROLLBAR, x - 3, y, 8, thumb, null, 0));
	}

	/**
	 * The viewport for whatever is being painted right now. A hit that
	 * straddles the top or bottom edge is cut to it, so a control that has
	 * scrolled half off only answers for its visible part.
	 */
	private int clipTop = Integer.MIN_VALUE;
	/**
	 * Bottom edge of the current hit clip; both edges stay unbounded outside scrolled lists.
	 */
	private int clipBottom = Integer.MAX_VALUE;

	/**
	 * Sets the band that addHit cuts hit zones to.
	 */
	private void clip(int top, int bottom) {
		clipTop = top;
		clipBottom = bottom;
	}

	/**
	 * A zone wholly outside the clip is dropped and one crossing it is cut. With the clip at
	 * 100..400, a zone at y 90 with height 28 becomes y 100 with height 18. Slider track data is
	 * copied onto the cut zone.
	 */
	private void addHit(Hit hit) {
		int top = Math.max(hit.y, clipTop);
		int bottom = Math.min(hit.y + hit.h, clipBottom);
		if (bottom <= top) {
			return;
		}
		if (top == hit.y && bottom == hit.y + hit.h) {
			hits.add(hit);
			return;
		}
		// Only the height is cut; x and width stay as they are.
		Hit trimmed = new Hit(hit.kind, hit.x, top, hit.w, bottom - top, hit.ref, hit.extra);
		trimmed.trackX = hit.trackX;
		trimmed.trackW = hit.trackW;
		hits.add(trimmed);
	}

	/**
	 * Scans every zone and keeps the last match, so zones added later win over ones beneath.
	 */
	private Hit hitAt(double mx, double my) {
		Hit found = null;
		for (Hit hit : hits) {
			if (mx >= hit.x && my >= hit.y && mx < hit.x + hit.w && my < hit.y + hit.h) {
				found = hit; // later hits draw on top
			}
		}
		return found;
	}

	/**
	 * Uses the pointer position stored by the latest render, not the live one.
	 */
	private boolean inside(int x, int y, int w, int h) {
		return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
	}

	/* Text ------------------------------------------------------------ */

	private void text(class_332 graphics, String value, int x, int y, int color, int max) {
		// Colours with alpha below 8 are skipped, so text that has faded out costs nothing.
		if ((color >>> 24 & 0xFF) < 8 || value == null || value.isEmpty()) {
			return;
		}
		graphics.method_51433(this.field_22793, fit(value, max), x, y, color, Theme.isClassic());
	}

	/**
	 * Keeps the component as is when it fits; otherwise draws a truncated plain copy carrying the
	 * original's top-level style.
	 */
	private void text(class_332 graphics, class_2561 value, int x, int y, int color, int max) {
		if ((color >>> 24 & 0xFF) < 8 || value == null) {
			return;
		}
		if (this.field_22793.method_27525(value) <= max) {
			graphics.method_51439(this.field_22793, value, x, y, color, Theme.isClassic());
		} else {
			graphics.method_51439(this.field_22793, class_2561.method_43470(fit(value.getString(), max)).method_27696(value.method_10866()), x, y, color, Theme.isClassic());
		}
	}

	/**
	 * No width limit; the text is drawn at the origin after translating and scaling.
	 */
	private void textScaled(class_332 graphics, class_2561 value, int x, int y, int color, float scale) {
		if ((color >>> 24 & 0xFF) < 8) {
			return;
		}
		graphics.method_51448().pushMatrix();
		graphics.method_51448().translate(x, y);
		graphics.method_51448().scale(scale, scale);
		graphics.method_51439(this.field_22793, value, 0, 0, color, Theme.isClassic());
		graphics.method_51448().popMatrix();
	}

	/**
	 * Returns the text unchanged when it fits, otherwise as much as fits before an ellipsis. A
	 * null text, a width of zero or less, or a width too small for the ellipsis all give an empty
	 * string.
	 */
	private String fit(String text, int max) {
		if (text == null) {
			return "";
		}
		if (max <= 0) {
			return "";
		}
		if (this.field_22793.method_1727(text) <= max) {
			return text;
		}
		String ellipsis = "…";
		int room = max - this.field_22793.method_1727(ellipsis);
		if (room <= 0) {
			return "";
		}
		return this.field_22793.method_27523(text, room) + ellipsis;
	}

	/* Conversions ----------------------------------------------------- */

	private static class_2561 safe(Supplier<class_2561> supplier) {
		// A null value becomes empty text and a throwing supplier shows "?", so one broken setting
		// cannot stop the frame.
		try {
			class_2561 value = supplier.get();
			return value == null ? class_2561.method_43473() : value;
		} catch (RuntimeException ex) {
			return class_2561.method_43470("?");
		}
	}

	/**
	 * Null or a throwing supplier both give an empty string.
	 */
	private static String safeString(Supplier<String> supplier) {
		try {
			String value = supplier.get();
			return value == null ? "" : value;
		} catch (RuntimeException ex) {
			return "";
		}
	}

	/**
	 * A step of 1 or more prints a rounded integer: (2.5, 1) gives "3". A step of 0 or less does
	 * the same unless the value has a fraction, so (2.5, 0) gives "2.50". Steps from 0.1 below 1
	 * print one decimal, (1.5, 0.5) gives "1.5"; smaller steps print two.
	 */
	static String format(double value, double step) {
		if (step >= 1 || step <= 0) {
			if (step <= 0 && Math.abs(value - Math.rint(value)) > 1e-6) {
				return String.format(Locale.ROOT, "%.2f", value);
			}
			return Long.toString(Math.round(value));
		}
		if (step >= 0.1) {
			return String.format(Locale.ROOT, "%.1f", value);
		}
		return String.format(Locale.ROOT, "%.2f", value);
	}

	/**
	 * Without alpha the top byte is masked off, so only six digits are printed.
	 */
	private static String hex(int argb, boolean alpha) {
		if (alpha) {
			return String.format(Locale.ROOT, "#%08X", argb);
		}
		return String.format(Locale.ROOT, "#%06X", argb & 0xFFFFFF);
	}

	/**
	 * The panel is up to 720x430 with a 12-pixel margin. An 854x480 screen gives 720x430 at (67,
	 * 25), and the sidebar's 26% of 187 is clamped to 170. When the margin leaves less than 400 by
	 * 240, it takes the screen minus 8, never below 280 by 190. It starts 10 pixels low and
	 * settles as alpha reaches 1.
	 */
	private Metrics metrics() {
		int w = Math.min(this.field_22789 - 24, 720);
		if (w < 400) {
			w = Math.max(280, this.field_22789 - 8);
		}
		int h = Math.min(this.field_22790 - 24, 430);
		if (h < 240) {
			h = Math.max(190, this.field_22790 - 8);
		}
		int side = class_3532.method_15340(Math.round(w * 0.26F), 112, 170);
		int x = (this.field_22789 - w) / 2;
		int y = (this.field_22790 - h) / 2 + Math.round((1F - alpha) * 10F);
		return new Metrics(x, y, w, h, side);
	}

	/**
	 * Panel position and size plus the sidebar width, recomputed wherever needed.
	 */
	@Environment(EnvType.CLIENT)
	private record Metrics(int x, int y, int w, int h, int side) {
	}

	/**
	 * One titled card of rows; a null title draws no heading.
	 */
	@Environment(EnvType.CLIENT)
	private static final class Group {
		private final class_2561 title;
		private final List<Setting> settings;
		/** When set, the group header names this mod and opens its page when clicked. */
		private String modId;

		private Group(class_2561 title, List<Setting> settings) {
			this.title = title;
			this.settings = settings;
		}
	}

	/** What a {@link Hit} does when clicked. */
	@Environment(EnvType.CLIENT)
	private enum Kind {
		HOME,
		LIBRARY,
		MOD,
		MOD_SWITCH,
		/** A list header naming a mod: opens it. */
		OPEN_MOD,
		HUD_EDITOR,
		HUD_MOD,
		LINK,
		CLOSE,
		CLEAR_SEARCH,
		TAB,
		TOGGLE,
		SLIDER,
		CYCLE_PREV,
		CYCLE_NEXT,
		CYCLE_SET,
		COLOR,
		TEXT,
		ACTION,
		RESET,
		KEY,
		/**
		 * These five zones belong to the colour popover; the click and wheel handlers treat them
		 * as inside it.
		 */
		SV,
		HUE,
		ALPHA,
		PRESET,
		POPOVER,
		SCROLLBAR
	}

	/**
	 * NONE is what lets a custom page receive drags.
	 */
	@Environment(EnvType.CLIENT)
	private enum Drag {
		NONE,
		SLIDER,
		SV,
		HUE,
		ALPHA,
		SCROLLBAR
	}

	/** One clickable zone. */
	@Environment(EnvType.CLIENT)
	private static final class Hit {
		/**
		 * What ref and extra mean depends on kind: extra holds a tab index, a choice index or a
		 * preset colour. trackX and trackW are only filled for sliders.
		 */
		private final Kind kind;
		private final int x;
		private final int y;
		private final int w;
		private final int h;
		private final Object ref;
		private final int extra;
		private int trackX;
		private int trackW;

		private Hit(Kind kind, int x, int y, int w, int h, Object ref, int extra) {
			this.kind = kind;
			this.x = x;
			this.y = y;
			this.w = w;
			this.h = h;
			this.ref = ref;
			this.extra = extra;
		}
	}
}
