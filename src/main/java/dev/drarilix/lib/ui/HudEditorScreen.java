/*
 * Provides an overlay editor that paints every registered HUD element from GoblinHud and then
 * layers a help pill, a toolbar, an optional element list and an inspector for the selected
 * element on top. Each paint pass rebuilds the hits list of clickable rectangles. The mouse,
 * scroll and key handlers check that list through hitAt before falling back to the elements
 * themselves, so input follows the layout of the last painted frame. Each edit first pushes a
 * GoblinHud snapshot onto a bounded undo stack. Drags and slider moves save once on release, and
 * closing saves and returns to the parent screen.
 */
package dev.drarilix.lib.ui;

import com.google.gson.JsonObject;

import dev.drarilix.lib.api.Theme;
import dev.drarilix.lib.api.UiSound;
import dev.drarilix.lib.api.hud.GoblinHud;
import dev.drarilix.lib.api.hud.HudElement;
import dev.drarilix.lib.client.DrarilixLibClient;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_3675;
import net.minecraft.class_437;
import org.lwjgl.glfw.GLFW;

/**
 * Arranges and sizes HUD elements from any mod: select them from a panel, toggle them with the eye,
 * and snap them to edges, centers and a grid. Everything is undoable, and shift disables snapping.
 */
@Environment(EnvType.CLIENT)
public final class HudEditorScreen extends class_437 {

    /**
     * SNAP is the largest pixel distance at which an edge still snaps to a target. GRID is the
     * grid spacing in pixels and also the Shift step for arrow-key nudges.
     */
    private static final int SNAP = 4, GRID = 10;
    /**
     * These are static so the snap, grid and list toggles keep their state when the editor is
     * closed and opened again; grid starts off.
     */
    private static boolean snap = true, grid, listOpen = true;

    private final class_437 parent;
    /** Non-null dims every element not owned by this mod. */
    private final String focusMod;
    private final Anim anim = new Anim();
    /**
     * Snapshots of the whole HUD layout, newest first; pushUndo caps the stack at 50 by dropping
     * the oldest entry.
     */
    private final Deque<JsonObject> undo = new ArrayDeque<>();
    /**
     * Clickable rectangles, rebuilt each frame in paint order. hitAt keeps the last match, so
     * rectangles added later (buttons, rows, slider) win over the panels added before them.
     */
    private final List<Hit> hits = new ArrayList<>();
    /**
     * Snap guide lines for the current drag step, each {0, x} for a vertical line or {1, y} for a
     * horizontal one; cleared on every drag step and on release.
     */
    private final List<int[]> guides = new ArrayList<>();

    /**
     * dragging is non-null only between a left press on an element and the matching release.
     */
    private HudElement selected, hovered, dragging;
    /**
     * Offset from the element's top-left corner to the pointer at press time, so the element keeps
     * its grip point instead of jumping to the cursor.
     */
    private int grabX, grabY;
    /**
     * Set on the first drag step; a release while it is still false discards the undo entry pushed
     * at press.
     */
    private boolean moved;
    private long openedAt;
    private int mouseX, mouseY;
    private float listScroll;
    private boolean sliderDrag;
    /**
     * Slider track position cached by paintInspector for slideTo; while sliderW is still 0,
     * slideTo does nothing.
     */
    private int sliderX, sliderW;

    public HudEditorScreen(class_437 parent, String focusMod, String focusId) {
        super(class_2561.method_43471("g0blinlib.hud.title"));
        this.parent = parent;
        this.focusMod = focusMod;
        // focusId wins; if it resolves to nothing, the first element of focusMod is preselected,
        // and with both null nothing starts selected.
        if (focusId != null) selected = GoblinHud.get(focusId);
        if (selected == null && focusMod != null) {
            List<HudElement> own = GoblinHud.elements(focusMod);
            if (!own.isEmpty()) selected = own.get(0);
        }
    }

    @Override
    protected void method_25426() {
        // Set only once, so later init calls do not restart the fade-in.
        if (openedAt == 0) openedAt = System.currentTimeMillis();
        super.method_25426();
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25420(class_332 g, int mouseX, int mouseY, float partialTick) {
        this.mouseX = mouseX;
        this.mouseY = mouseY;
        anim.frame();
        Theme theme = Theme.get();
        // Fade factor from elapsed milliseconds over 200 ms, clamped through easeOut; the wash,
        // grid and center lines all scale their alpha by it.
        float t = Anim.easeOut((System.currentTimeMillis() - openedAt) / 200f);
        g.method_25294(0, 0, field_22789, field_22790, Glass.mul(0x59000000, t));
        if (grid) {
            int line = Glass.mul(0x14FFFFFF, t);
            // Grid lines start at GRID rather than 0, so no line sits on the screen edge.
            for (int x = GRID; x < field_22789; x += GRID) Glass.hairlineV(g, x, 0, field_22790, line);
            for (int y = GRID; y < field_22790; y += GRID) Glass.hairlineH(g, 0, y, field_22789, line);
        }
        int center = Glass.mul(0x22FFFFFF, t);
        Glass.hairlineV(g, field_22789 / 2f, 0, field_22790, center);
        Glass.hairlineH(g, 0, field_22790 / 2f, field_22789, center);
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {
        this.mouseX = mouseX;
        this.mouseY = mouseY;
        Theme theme = Theme.get();
        List<HudElement> all = GoblinHud.elements();
        hovered = null;
        // Hover is found only when not dragging and not over a panel. It uses hits from the
        // previous frame because hits is cleared just below. The backward scan picks the
        // last-painted, topmost element.
        if (dragging == null && !overUi(mouseX, mouseY)) {
            for (int i = all.size() - 1; i >= 0; i--) {
                HudElement e = all.get(i);
                if (inside(mouseX, mouseY, e.x(), e.y(), e.width(), e.height())) {
                    hovered = e;
                    break;
                }
            }
        }
        hits.clear();
        for (HudElement e : all) paintElement(g, theme, e);
        for (int[] guide : guides) {
            // guide[0] of 0 draws a full-height vertical line at guide[1], otherwise a full-width
            // horizontal one.
            if (guide[0] == 0) Glass.rect(g, guide[1], 0, 1, field_22790, Glass.alpha(theme.accent, 204));
            else Glass.rect(g, 0, guide[1], field_22789, 1, Glass.alpha(theme.accent, 204));
        }
        if (selected != null) paintLabel(g, theme, selected);
        g.method_71048();
        // Panels fade toward 15% opacity while an element is dragged so the layout under them
        // stays visible. The inspector alone stays opaque during a slider drag.
        float ui = anim.to("ui", dragging == null ? 1 : 0.15f);
        paintHelp(g, theme, ui);
        paintToolbar(g, theme, ui);
        if (listOpen) paintList(g, theme, ui, all);
        if (selected != null) paintInspector(g, theme, sliderDrag ? 1 : ui, selected);
        // With no registered elements, a centered notice is drawn instead of an empty canvas.
        if (all.isEmpty()) {
            class_2561 empty = class_2561.method_43471("g0blinlib.hud.empty");
            int w = field_22793.method_27525(empty) + 24, x = (field_22789 - w) / 2, y = field_22790 / 2 - 12;
            Glass.round(g, x, y, w, 24, 8, Theme.withAlpha(theme.panel, 0.95f));
            g.method_51439(field_22793, empty, x + 12, y + 8, theme.muted, false);
        }
        super.method_25394(g, mouseX, mouseY, partialTick);
    }

    /**
     * Draws the element at its live position over a glow whose alpha runs from 20 to 44 with the
     * hover/selection animation. A hidden element gets a dark cover with an eye icon, and one
     * outside focusMod gets a lighter dim. The outline colour ranks selected over hovered over
     * dimmed, and corner dots mark the selection.
     */
    private void paintElement(class_332 g, Theme theme, HudElement element) {
        int x = element.x(), y = element.y(), w = element.width(), h = element.height();
        boolean sel = element == selected, hot = element == hovered;
        boolean dim = focusMod != null && !element.modId().equals(focusMod);
        float glow = anim.to("h:" + element.id(), hot || sel ? 1 : 0);
        Glass.round(g, x - 2, y - 2, w + 4, h + 4, 3,
                Glass.alpha(sel ? theme.accent : 0xFFFFFF, Math.round(20 + 24 * glow)));
        element.render(g, true);
        if (!element.enabled()) {
            Glass.round(g, x - 2, y - 2, w + 4, h + 4, 3, 0xAA0B0C10);
            Icons.eye(g, x + w / 2f - 5, y + h / 2f - 5, 0xCCFFFFFF, false);
        } else if (dim) {
            Glass.round(g, x - 2, y - 2, w + 4, h + 4, 3, 0x88000000);
        }
        int outline = sel ? theme.accent : hot ? 0xCCFFFFFF : dim ? 0x30FFFFFF : 0x66FFFFFF;
        float thickness = sel ? 2 : 1;
        Glass.outline(g, x - 2, y - 2, w + 4, h + 4, 3, outline, thickness);
        if (sel) {
            int handle = theme.accent;
            Glass.circle(g, x - 2, y - 2, 2.5f, handle);
            Glass.circle(g, x + w + 2, y - 2, 2.5f, handle);
            Glass.circle(g, x - 2, y + h + 2, 2.5f, handle);
            Glass.circle(g, x + w + 2, y + h + 2, 2.5f, handle);
        }
    }

    private void paintLabel(class_332 g, Theme theme, HudElement element) {
        int x = element.x(), y = element.y();
        String name = element.modName().getString() + " · " + element.title().getString();
        String scale = Math.round(element.scale() * 100) + "%";
        int w = field_22793.method_1727(name) + field_22793.method_1727(scale) + 22, h = 13;
        // The pill is kept 2 px inside both screen edges; the Math.max keeps the upper bound at
        // least 2 when the pill is wider than the screen.
        int lx = class_3532.method_15340(x - 2, 2, Math.max(2, field_22789 - w - 2));
        int ly = y - h - 6;
        // Placed 6 px above the element unless that would leave the screen top. Example: an
        // element at y = 10 gives ly = 10 - 13 - 6 = -9, so the label moves to 6 px below the
        // element.
        if (ly < 2) ly = y + element.height() + 6;
        Glass.round(g, lx, ly, w, h, 6, theme.accent);
        g.method_51433(field_22793, name, lx + 6, ly + 3, theme.onAccent, false);
        g.method_51433(field_22793, scale, lx + w - 6 - field_22793.method_1727(scale), ly + 3,
                Glass.mul(theme.onAccent, 0.75f), false);
    }

    private void paintHelp(class_332 g, Theme theme, float ui) {
        class_2561 help = class_2561.method_43471("g0blinlib.hud.help");
        int w = Math.min(field_22789 - 16, field_22793.method_27525(help) + 20), x = (field_22789 - w) / 2, y = 6;
        Glass.round(g, x, y, w, 15, 7.5f, Glass.mul(Theme.withAlpha(theme.panel, 0.90f), ui));
        String shown = field_22793.method_27523(help.getString(), w - 16);
        // Text is skipped once its faded alpha drops below 8, the same cutoff every panel here
        // uses.
        if ((Glass.mul(theme.muted, ui) >>> 24) >= 8)
            g.method_51433(field_22793, shown, x + 10, y + 4, Glass.mul(theme.muted, ui), false);
    }

    private void paintToolbar(class_332 g, Theme theme, float ui) {
        String[] labels = {
                class_2561.method_43471("g0blinlib.hud.snap").getString(),
                class_2561.method_43471("g0blinlib.hud.grid").getString(),
                class_2561.method_43471("g0blinlib.hud.list").getString(),
                class_2561.method_43471("g0blinlib.hud.undo").getString(),
                class_2561.method_43471("g0blinlib.hud.reset_all").getString(),
                class_2561.method_43471("gui.done").getString()};
        Action[] actions = {Action.SNAP, Action.GRID, Action.LIST, Action.UNDO, Action.RESET_ALL, Action.DONE};
        boolean[] on = {snap, grid, listOpen, false, false, false};
        // total starts at 8 to cover the 4 px inset on both sides, and each button then adds its
        // width plus a 2 px gap.
        int h = 18, total = 8;
        int[] widths = new int[labels.length];
        for (int i = 0; i < labels.length; i++) {
            // The first three buttons are toggles with an indicator dot, so they get 26 px of
            // padding instead of 16.
            widths[i] = field_22793.method_1727(labels[i]) + (i < 3 ? 26 : 16);
            total += widths[i] + 2;
        }
        int x = (field_22789 - total) / 2, y = field_22790 - h - 12;
        Glass.shadow(g, x, y - 3, total, h + 6, 10, 8, Glass.mul(0x88000000, ui));
        Glass.round(g, x, y - 3, total, h + 6, 12, Glass.mul(Theme.withAlpha(theme.panel, 0.96f), ui));
        Glass.outline(g, x, y - 3, total, h + 6, 12, Glass.mul(theme.panelEdge, ui), 1);
        // The bar rectangle is added before its buttons, so clicks between buttons land on BAR,
        // which run ignores, instead of reaching an element behind the toolbar.
        hits.add(new Hit(Action.BAR, null, x, y - 3, total, h + 6));
        int bx = x + 4;
        for (int i = 0; i < labels.length; i++) {
            boolean hot = inside(mouseX, mouseY, bx, y, widths[i], h);
            boolean done = actions[i] == Action.DONE;
            // Undo with an empty stack is drawn faded and gets no hit of its own, so a click on it
            // falls through to BAR.
            boolean disabled = actions[i] == Action.UNDO && undo.isEmpty();
            float t = anim.to("tb:" + i, hot && !disabled ? 1 : 0);
            int bg = done ? theme.accent : on[i] ? Glass.mix(theme.row, theme.accent, 0.35f) : theme.row;
            if (t > 0.01f) bg = Glass.mix(bg, done ? Glass.lighten(theme.accent, 0.15f) : theme.rowHot, t);
            Glass.round(g, bx, y, widths[i], h, 9, Glass.mul(bg, ui * (disabled ? 0.5f : 1)));
            int ink = done ? theme.onAccent : on[i] ? theme.accentInk : theme.ink;
            ink = Glass.mul(ink, ui * (disabled ? 0.45f : 1));
            int tx = bx + 8;
            if (i < 3) {
                Glass.circle(g, bx + 10, y + h / 2f, 3,
                        Glass.mul(on[i] ? theme.accent : theme.track, ui));
                tx = bx + 18;
            }
            if ((ink >>> 24) >= 8) g.method_51433(field_22793, labels[i], tx, y + 5, ink, false);
            if (!disabled) hits.add(new Hit(actions[i], null, bx, y, widths[i], h));
            bx += widths[i] + 2;
        }
    }

    /**
     * A mod-id header row is inserted before each run of consecutive elements sharing a modId. One
     * mod gets a single header only if GoblinHud lists its elements together.
     */
    private void paintList(class_332 g, Theme theme, float ui, List<HudElement> all) {
        int w = 150, x = 8, y = 28, row = 16;
        int maxH = field_22790 - y - 50;
        List<Object> rows = new ArrayList<>();
        String lastMod = null;
        for (HudElement e : all) {
            if (!e.modId().equals(lastMod)) {
                rows.add(e.modId());
                lastMod = e.modId();
            }
            rows.add(e);
        }
        // Height is a 22 px title band plus 16 px per row plus 4 px padding, capped by the screen.
        // Example: one mod with three elements gives 4 rows and 22 + 64 + 4 = 90. Below 40 px the
        // panel is not drawn and adds no hits.
        int contentH = 22 + rows.size() * row + 4;
        int h = Math.min(maxH, contentH);
        if (h < 40) return;
        // Scroll is clamped here each frame, so the scroll handler may push listScroll past either
        // end without harm.
        listScroll = class_3532.method_15363(listScroll, 0, Math.max(0, contentH - h));
        Glass.shadow(g, x, y, w, h, 10, 8, Glass.mul(0x88000000, ui));
        Glass.round(g, x, y, w, h, 10, Glass.mul(Theme.withAlpha(theme.panel, 0.96f), ui));
        Glass.outline(g, x, y, w, h, 10, Glass.mul(theme.panelEdge, ui), 1);
        hits.add(new Hit(Action.LIST_PANEL, null, x, y, w, h));
        int titleColor = Glass.mul(theme.ink, ui);
        if ((titleColor >>> 24) >= 8)
            g.method_51439(field_22793, class_2561.method_43471("g0blinlib.hud.elements").method_27692(class_124.field_1067),
                    x + 10, y + 8, titleColor, false);
        int top = y + 22, bottom = y + h - 4;
        g.method_44379(x, top, x + w, bottom);
        int ry = top - Math.round(listScroll);
        for (Object r : rows) {
            // Only rows at least partly inside the band between title and bottom padding are drawn
            // and get hits.
            if (ry + row > top && ry < bottom) {
                if (r instanceof String modId) {
                    // The header shows the display name of the mod's first element, falling back
                    // to the raw id.
                    String name = GoblinHud.elements(modId).isEmpty() ? modId
                            : GoblinHud.elements(modId).get(0).modName().getString();
                    int color = Glass.mul(theme.muted, ui);
                    if ((color >>> 24) >= 8)
                        g.method_51433(field_22793, field_22793.method_27523(name.toUpperCase(Locale.ROOT), w - 20),
                                x + 10, ry + 5, color, false);
                } else if (r instanceof HudElement e) {
                    boolean sel = e == selected;
                    // Hover also requires the pointer inside the visible band, so a row scrolled
                    // under the title does not light up.
                    boolean hot = inside(mouseX, mouseY, x + 4, ry, w - 8, row) && mouseY >= top && mouseY < bottom;
                    float t = anim.to("l:" + e.id(), hot ? 1 : 0);
                    if (sel) Glass.round(g, x + 4, ry, w - 8, row, 5, Glass.mul(theme.accent, ui * 0.30f));
                    else if (t > 0.01f) Glass.round(g, x + 4, ry, w - 8, row, 5, Glass.mul(theme.rowHot, ui * t));
                    boolean eyeHot = inside(mouseX, mouseY, x + 8, ry + 2, 12, 12);
                    Icons.eye(g, x + 9, ry + 3,
                            Glass.mul(e.enabled() ? eyeHot ? theme.accentInk : theme.ink : theme.muted, ui),
                            e.enabled());
                    int ink = Glass.mul(e.enabled() ? theme.ink : theme.muted, ui);
                    String scale = Math.round(e.scale() * 100) + "%";
                    // The title gets what remains after the 24 px eye column, the right-aligned
                    // scale text and a margin, and is trimmed to that width.
                    int nameMax = w - 34 - field_22793.method_1727(scale) - 8;
                    if ((ink >>> 24) >= 8) {
                        g.method_51433(field_22793, field_22793.method_27523(e.title().getString(), nameMax),
                                x + 24, ry + 4, ink, false);
                        g.method_51433(field_22793, scale, x + w - 10 - field_22793.method_1727(scale), ry + 4,
                                Glass.mul(theme.muted, ui), false);
                    }
                    // SELECT starts at x + 22 where the EYE rectangle (x + 6, 16 wide) ends, so
                    // the two never overlap.
                    hits.add(new Hit(Action.SELECT, e, x + 22, ry, w - 26, row));
                    hits.add(new Hit(Action.EYE, e, x + 6, ry + 1, 16, row - 2));
                }
            }
            ry += row;
        }
        g.method_44380();
    }

    /**
     * The slider maps scale linearly from minScale to maxScale. Example: min 0.5, max 2 and scale
     * 1 give range 1.5 and t = 0.333. range is floored at 0.01 so equal bounds do not divide by
     * zero.
     */
    private void paintInspector(class_332 g, Theme theme, float ui, HudElement element) {
        int w = 172, h = 80, x = field_22789 - w - 8, y = 28;
        Glass.shadow(g, x, y, w, h, 10, 8, Glass.mul(0x88000000, ui));
        Glass.round(g, x, y, w, h, 10, Glass.mul(Theme.withAlpha(theme.panel, 0.96f), ui));
        Glass.outline(g, x, y, w, h, 10, Glass.mul(theme.panelEdge, ui), 1);
        // The INSPECTOR rectangle goes in before the slider and buttons, so those win in hitAt
        // while clicks on the panel background do nothing.
        hits.add(new Hit(Action.INSPECTOR, element, x, y, w, h));
        int ink = Glass.mul(theme.ink, ui), muted = Glass.mul(theme.muted, ui);
        boolean visible = (ink >>> 24) >= 8;
        if (visible) {
            g.method_51439(field_22793, class_2561.method_43470(field_22793.method_27523(element.title().getString(), w - 20))
                    .method_27692(class_124.field_1067), x + 10, y + 8, ink, false);
            g.method_51433(field_22793, field_22793.method_27523(element.modName().getString(), w - 20),
                    x + 10, y + 19, muted, false);
        }
        String value = Math.round(element.scale() * 100) + "%";
        if (visible) {
            g.method_51439(field_22793, class_2561.method_43471("g0blinlib.hud.size"), x + 10, y + 34, muted, false);
            g.method_51433(field_22793, value, x + w - 10 - field_22793.method_1727(value), y + 34, ink, false);
        }
        sliderX = x + 12;
        sliderW = w - 24;
        int trackY = y + 48;
        float range = Math.max(0.01f, element.maxScale() - element.minScale());
        float t = class_3532.method_15363((element.scale() - element.minScale()) / range, 0, 1);
        float shown = anim.to("insp:" + element.id(), t);
        Glass.round(g, sliderX, trackY, sliderW, 4, 2, Glass.mul(theme.track, ui));
        Glass.round(g, sliderX, trackY, Math.max(4, sliderW * shown), 4, 2, Glass.mul(theme.accent, ui));
        float one = class_3532.method_15363((1 - element.minScale()) / range, 0, 1);
        // A thin tick marks where scale 1 sits on the track.
        Glass.rect(g, sliderX + sliderW * one - 0.5f, trackY - 2, 1, 8, Glass.mul(theme.muted, ui * 0.6f));
        boolean knobHot = sliderDrag || inside(mouseX, mouseY, sliderX - 4, trackY - 6, sliderW + 8, 16);
        Glass.circle(g, sliderX + sliderW * shown, trackY + 2, knobHot ? 6 : 5, Glass.mul(0xFFFFFFFF, ui));
        hits.add(new Hit(Action.SCALE_SLIDER, element, sliderX - 6, trackY - 6, sliderW + 12, 16));
        String[] labels = {"-", "+", "100%", class_2561.method_43471("g0blinlib.hud.reset_size").getString()};
        Action[] actions = {Action.SCALE_DOWN, Action.SCALE_UP, Action.SCALE_ONE, Action.SCALE_RESET};
        int by = y + 60, bh = 14, bx = x + 10;
        int[] widths = {20, 20, field_22793.method_1727(labels[2]) + 12, 0};
        // The reset button takes the remaining width: the inner width w - 20 minus the other three
        // buttons and three 2 px gaps.
        widths[3] = w - 20 - widths[0] - widths[1] - widths[2] - 6;
        for (int i = 0; i < labels.length; i++) {
            boolean hot = inside(mouseX, mouseY, bx, by, widths[i], bh);
            float tt = anim.to("insp:b" + i, hot ? 1 : 0);
            int bg = Glass.mix(theme.row, theme.rowHot, tt);
            Glass.round(g, bx, by, widths[i], bh, 7, Glass.mul(bg, ui));
            if (visible) {
                String label = field_22793.method_27523(labels[i], widths[i] - 6);
                g.method_51433(field_22793, label, bx + (widths[i] - field_22793.method_1727(label)) / 2, by + 3, ink,
                        false);
            }
            hits.add(new Hit(actions[i], element, bx, by, widths[i], bh));
            bx += widths[i] + 2;
        }
    }

    /**
     * Maps the pointer's x on the cached track to a scale, snapping to exactly 1 within 0.04.
     * Example: min 0.5, max 2, t = 0.35 gives 1.025, which becomes 1. No undo is pushed here; run
     * pushes one when the slider drag starts.
     */
    private void slideTo(double mx) {
        if (selected == null || sliderW <= 0) return;
        float t = class_3532.method_15363((float) ((mx - sliderX) / sliderW), 0, 1);
        float scale = selected.minScale() + t * (selected.maxScale() - selected.minScale());
        if (Math.abs(scale - 1f) < 0.04f) scale = 1f;
        resize(selected, scale);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        double mx = click.comp_4798(), my = click.comp_4799();
        Hit hit = hitAt(mx, my);
        if (hit != null) {
            if (click.method_74245() == 0) run(hit);
            return true;
        }
        HudElement target = elementAt(mx, my);
        if (target == null) {
            selected = null;
            return super.method_25402(click, doubled);
        }
        if (click.method_74245() == 1) {
            pushUndo();
            target.setEnabled(!target.enabled());
            selected = target;
            UiSound.toggle(target.enabled());
            return true;
        }
        if (click.method_74245() != 0) return true;
        if (doubled) {
            pushUndo();
            target.reset();
            selected = target;
            UiSound.soft();
            return true;
        }
        selected = target;
        dragging = target;
        moved = false;
        grabX = (int) Math.round(mx) - target.x();
        grabY = (int) Math.round(my) - target.y();
        // The undo entry is pushed before any movement; the release removes it again if the
        // element never moved.
        pushUndo();
        return true;
    }

    @Override
    public boolean method_25403(class_11909 click, double dragX, double dragY) {
        if (sliderDrag) {
            slideTo(click.comp_4798());
            return true;
        }
        if (dragging == null) return super.method_25403(click, dragX, dragY);
        moved = true;
        int x = (int) Math.round(click.comp_4798()) - grabX;
        int y = (int) Math.round(click.comp_4799()) - grabY;
        guides.clear();
        if (snap && !shiftDown()) {
            int[] snapped = snap(dragging, x, y);
            x = snapped[0];
            y = snapped[1];
        }
        dragging.moveTo(x, y);
        return true;
    }

    @Override
    public boolean method_25406(class_11909 click) {
        if (sliderDrag) {
            sliderDrag = false;
            GoblinHud.save();
            return true;
        }
        if (dragging != null) {
            // A press without movement leaves no undo entry behind.
            if (!moved && !undo.isEmpty()) undo.pop();
            dragging = null;
            guides.clear();
            GoblinHud.save();
            return true;
        }
        return super.method_25406(click);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        Hit panel = hitAt(mouseX, mouseY);
        if (panel != null && (panel.action == Action.LIST_PANEL || panel.action == Action.SELECT
                || panel.action == Action.EYE)) {
            listScroll -= (float) scrollY * 16;
            return true;
        }
        // && binds tighter than ||, so this is either a SCALE hit carrying an element or the
        // inspector panel; both carry the element shown in the inspector.
        if (panel != null && panel.element != null && panel.action.name().startsWith("SCALE")
                || panel != null && panel.action == Action.INSPECTOR) {
            if (scrollY != 0) {
                pushUndo();
                resize(panel.element, panel.element.scale() + (scrollY > 0 ? 0.05f : -0.05f));
                GoblinHud.save();
            }
            return true;
        }
        HudElement target = elementAt(mouseX, mouseY);
        if (target == null) target = selected;
        // This path pushes undo but does not save; the change is written by a later save, at the
        // latest on close.
        if (target != null && scrollY != 0) {
            boolean fine = class_3675.method_15987(field_22787.method_22683(), GLFW.GLFW_KEY_LEFT_CONTROL);
            float step = fine ? 0.05f : 0.1f;
            pushUndo();
            resize(target, target.scale() + (scrollY > 0 ? step : -step));
            selected = target;
            return true;
        }
        return true;
    }

    @Override
    public boolean method_25404(class_11908 event) {
        int key = event.comp_4795();
        boolean shift = (event.comp_4797() & GLFW.GLFW_MOD_SHIFT) != 0;
        boolean ctrl = (event.comp_4797() & GLFW.GLFW_MOD_CONTROL) != 0;
        // This check runs before the letter shortcuts, so if the open-menu bind shares a key with
        // them, closing wins.
        if (DrarilixLibClient.openMenu.method_1417(event)) { // the open-menu bind closes the editor
            method_25419();
            return true;
        }
        if (ctrl && key == GLFW.GLFW_KEY_Z) {
            undo();
            return true;
        }
        if (key == GLFW.GLFW_KEY_G) {
            grid = !grid;
            UiSound.soft();
            return true;
        }
        // S is ignored with Ctrl held so a Ctrl+S chord does not flip snapping.
        if (key == GLFW.GLFW_KEY_S && !ctrl) {
            snap = !snap;
            UiSound.soft();
            return true;
        }
        if (key == GLFW.GLFW_KEY_L) {
            listOpen = !listOpen;
            UiSound.soft();
            return true;
        }
        if (key == GLFW.GLFW_KEY_TAB) {
            List<HudElement> all = GoblinHud.elements();
            if (!all.isEmpty()) {
                int index = selected == null ? (shift ? all.size() : -1) : all.indexOf(selected);
                // floorMod wraps around both ends. With nothing selected, Tab picks the first
                // element and Shift+Tab the last.
                selected = all.get(Math.floorMod(index + (shift ? -1 : 1), all.size()));
            }
            return true;
        }
        if (selected != null) {
            // Arrow keys nudge by 1 px, or by GRID with Shift. Each nudge pushes its own undo
            // entry, and nudges are saved on close, not here.
            int step = shift ? GRID : 1;
            int dx = 0, dy = 0;
            switch (key) {
                case GLFW.GLFW_KEY_LEFT -> dx = -step;
                case GLFW.GLFW_KEY_RIGHT -> dx = step;
                case GLFW.GLFW_KEY_UP -> dy = -step;
                case GLFW.GLFW_KEY_DOWN -> dy = step;
                case GLFW.GLFW_KEY_MINUS, GLFW.GLFW_KEY_KP_SUBTRACT -> {
                    pushUndo();
                    resize(selected, selected.scale() - 0.1f);
                    return true;
                }
                case GLFW.GLFW_KEY_EQUAL, GLFW.GLFW_KEY_KP_ADD -> {
                    pushUndo();
                    resize(selected, selected.scale() + 0.1f);
                    return true;
                }
                case GLFW.GLFW_KEY_R -> {
                    pushUndo();
                    selected.reset();
                    UiSound.soft();
                    return true;
                }
                case GLFW.GLFW_KEY_H, GLFW.GLFW_KEY_DELETE -> {
                    pushUndo();
                    selected.setEnabled(!selected.enabled());
                    UiSound.toggle(selected.enabled());
                    return true;
                }
                default -> {
                }
            }
            if (dx != 0 || dy != 0) {
                pushUndo();
                selected.moveTo(selected.x() + dx, selected.y() + dy);
                return true;
            }
        }
        return super.method_25404(event);
    }

    @Override
    public void method_25419() {
        GoblinHud.save();
        field_22787.method_1507(parent);
    }

    /**
     * Most actions fall through to the soft sound at the end. DONE, EYE and SCALE_SLIDER play
     * their own feedback or none, and panel-only hits (BAR, LIST_PANEL, INSPECTOR) return
     * silently.
     */
    private void run(Hit hit) {
        switch (hit.action) {
            case SNAP -> snap = !snap;
            case GRID -> grid = !grid;
            case LIST -> listOpen = !listOpen;
            case UNDO -> undo();
            case RESET_ALL -> {
                // One snapshot covers the whole batch, so a single undo restores every reset
                // element. With focusMod set, only that mod's elements reset.
                pushUndo();
                for (HudElement e : GoblinHud.elements()) {
                    if (focusMod == null || e.modId().equals(focusMod)) e.reset();
                }
            }
            case DONE -> {
                UiSound.click();
                method_25419();
                return;
            }
            case SELECT -> selected = hit.element;
            case EYE -> {
                pushUndo();
                hit.element.setEnabled(!hit.element.enabled());
                UiSound.toggle(hit.element.enabled());
                return;
            }
            case SCALE_DOWN, SCALE_UP, SCALE_ONE, SCALE_RESET -> {
                pushUndo();
                HudElement element = hit.element;
                float scale = switch (hit.action) {
                    case SCALE_DOWN -> element.scale() - 0.05f;
                    case SCALE_UP -> element.scale() + 0.05f;
                    case SCALE_ONE -> 1f;
                    default -> element.defaultScale();
                };
                resize(element, scale);
                GoblinHud.save();
            }
            case SCALE_SLIDER -> {
                pushUndo();
                // sliderDrag is set first so the following drag events go to the slider. slideTo
                // uses the mouseX from the last paint rather than the click position.
                sliderDrag = true;
                slideTo(mouseX);
                return;
            }
            default -> {
                return;
            }
        }
        UiSound.soft();
    }

    private void resize(HudElement element, float scale) {
        // Keeps the element's center in place while scaling.
        float cx = element.x() + element.width() / 2f;
        float cy = element.y() + element.height() / 2f;
        element.setScale(scale);
        element.moveTo(Math.round(cx - element.width() / 2f), Math.round(cy - element.height() / 2f));
    }

    /**
     * Candidate lines are the screen edges and centers plus the edges and centers of every other
     * element. The dragged element's left, middle and right (top, middle, bottom on y) are tested
     * against each, keeping the strictly nearest within SNAP px, first found on ties. Example: x =
     * 97 against a target at 100 gives distance 3 and bestX = 100.
     */
    private int[] snap(HudElement element, int x, int y) {
        int w = element.width(), h = element.height();
        List<Integer> vx = new ArrayList<>(), vy = new ArrayList<>();
        vx.add(0);
        vx.add(field_22789);
        vx.add(field_22789 / 2);
        vy.add(0);
        vy.add(field_22790);
        vy.add(field_22790 / 2);
        for (HudElement other : GoblinHud.elements()) {
            if (other == element) continue;
            int ox = other.x(), oy = other.y();
            vx.add(ox);
            vx.add(ox + other.width());
            vx.add(ox + other.width() / 2);
            vy.add(oy);
            vy.add(oy + other.height());
            vy.add(oy + other.height() / 2);
        }
        // Starting the best distance at SNAP + 1 means only distances up to SNAP can be chosen;
        // guideX stays MIN_VALUE when nothing qualifies.
        int bestX = x, dx = SNAP + 1, guideX = Integer.MIN_VALUE;
        int[] edgesX = {0, w / 2, w};
        for (int target : vx) {
            for (int edge : edgesX) {
                int d = Math.abs(x + edge - target);
                if (d < dx) {
                    dx = d;
                    bestX = target - edge;
                    guideX = target;
                }
            }
        }
        int bestY = y, dy = SNAP + 1, guideY = Integer.MIN_VALUE;
        int[] edgesY = {0, h / 2, h};
        for (int target : vy) {
            for (int edge : edgesY) {
                int d = Math.abs(y + edge - target);
                if (d < dy) {
                    dy = d;
                    bestY = target - edge;
                    guideY = target;
                }
            }
        }
        if (grid) {
            // Grid rounding applies per axis only when no guide matched. Example: x = 17 gives 17
            // / 10 = 1.7, rounded to 2, so 20.
            if (guideX == Integer.MIN_VALUE) bestX = Math.round(x / (float) GRID) * GRID;
            if (guideY == Integer.MIN_VALUE) bestY = Math.round(y / (float) GRID) * GRID;
        }
        // Guides are clamped into the screen so the right and bottom edge targets at field_22789
        // and field_22790 still show as lines.
        if (guideX != Integer.MIN_VALUE) guides.add(new int[]{0, class_3532.method_15340(guideX, 0, field_22789 - 1)});
        if (guideY != Integer.MIN_VALUE) guides.add(new int[]{1, class_3532.method_15340(guideY, 0, field_22790 - 1)});
        return new int[]{bestX, bestY};
    }

    private void pushUndo() {
        // Each entry is a full layout snapshot; past 50 the oldest are dropped from the far end.
        undo.push(GoblinHud.snapshot());
        while (undo.size() > 50) undo.removeLast();
    }

    private void undo() {
        if (undo.isEmpty()) return;
        // Restores the newest snapshot but does not save; the restored layout is written by a
        // later save or on close.
        GoblinHud.restore(undo.pop());
        UiSound.soft();
    }

    /**
     * Uses the same 2 px padding as the drawn frame, scanning from the end so the topmost painted
     * element wins.
     */
    private HudElement elementAt(double mx, double my) {
        List<HudElement> all = GoblinHud.elements();
        for (int i = all.size() - 1; i >= 0; i--) {
            HudElement e = all.get(i);
            if (inside(mx, my, e.x() - 2, e.y() - 2, e.width() + 4, e.height() + 4)) return e;
        }
        return null;
    }

    private boolean overUi(double mx, double my) {
        return hitAt(mx, my) != null;
    }

    /**
     * Keeps the last match rather than the first because later hits were painted on top.
     */
    private Hit hitAt(double mx, double my) {
        Hit found = null;
        for (Hit hit : hits) {
            if (inside(mx, my, hit.x, hit.y, hit.w, hit.h)) found = hit;
        }
        return found;
    }

    private boolean shiftDown() {
        return class_3675.method_15987(field_22787.method_22683(), GLFW.GLFW_KEY_LEFT_SHIFT)
                || class_3675.method_15987(field_22787.method_22683(), GLFW.GLFW_KEY_RIGHT_SHIFT);
    }

    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        // Half-open: the right and bottom edges are outside, so neighbouring rectangles never both
        // match one point.
        return mx >= x && my >= y && mx < x + w && my < y + h;
    }

    @Environment(EnvType.CLIENT)
    private enum Action {SNAP, GRID, LIST, UNDO, RESET_ALL, DONE, BAR, LIST_PANEL, SELECT, EYE,
        INSPECTOR, SCALE_SLIDER, SCALE_DOWN, SCALE_UP, SCALE_ONE, SCALE_RESET}

    @Environment(EnvType.CLIENT)
    private record Hit(Action action, HudElement element, int x, int y, int w, int h) {
    }
}
