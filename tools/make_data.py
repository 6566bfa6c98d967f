#!/usr/bin/env python3
"""Writes the placeholder game data under src/main/resources/bin/ani (big-endian, DataInputStream).
Formats: their readers GameData, GameDataLoader, LevelData and Stage; Page/Tile blocks: Page.java, Tile.java; map.bin: Animation.java; flyer.bin: BulletData.java.
Run from anywhere: python3 tools/make_data.py"""
import os, struct

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources', 'bin', 'ani')


class W:
    def __init__(s): s.b = bytearray()
    def byte(s, v): s.b += struct.pack('>b', v); return s
    def short(s, *v): s.b += struct.pack('>%dh' % len(v), *v); return s
    def int(s, *v): s.b += struct.pack('>%di' % len(v), *v); return s
    def utf(s, t): e = t.encode('utf-8'); s.b += struct.pack('>H', len(e)) + e; return s
    def raw(s, d): s.b += d; return s
    def __len__(s): return len(s.b)


def save(name, w):
    with open(os.path.join(OUT, name), 'wb') as f: f.write(bytes(w.b))

# ---------------------------------------------------------------- tiles and pages (animation.bin)
TILES, TILE_IDS = [], {}


def tile(w, h, rgb, label='', outline=0):
    key = (outline, w, h, rgb, label)
    if key not in TILE_IDS:
        TILE_IDS[key] = len(TILES); TILES.append(key)
    return TILE_IDS[key]


def rect(w, h, rgb, label='', outline=0, dx=0, dy=0):
    """One piece centred on the anchor (+dx, dy)."""
    return (tile(w, h, rgb, label, outline), dx - w // 2, dy - h // 2, 0)


def action(frames, ticks=4, box=None, delta=(0, 0)):
    """frames: list of piece lists; box defaults to the first frame's first piece."""
    if box is None:
        t = TILES[frames[0][0][0]]; p = frames[0][0]
        box = (p[1], p[2], p[1] + t[1], p[2] + t[2])
    return dict(frames=frames, ticks=ticks, box=box, delta=delta)


def still(w, h, rgb, label='', outline=0, ticks=4):
    return action([[rect(w, h, rgb, label, outline)]], ticks)


def blink(w, h, rgb, label='', n=2, ticks=4):
    """n frames: the shape, then an outline of it (visible motion)."""
    return action([[rect(w, h, rgb, label, i % 2)] for i in range(n)], ticks)


def burst(size, rgb, n=4, ticks=3):
    """Explosion: outlines growing over n frames."""
    return action([[rect(size * (i + 1) // n, size * (i + 1) // n, rgb, '', 1)] for i in range(n)], ticks,
                  box=(-size // 2, -size // 2, size // 2, size // 2))


def character(w, h, rgb, label, n=35):
    """Character page: 0 idle, 1-5 tilts, 6 explosion (dying, Tables.actionAnims row 1), 31-34 diagonals.
    Key moves take their velocity from the action (BattleUnit.updateAnimation): 1,4,31,33 left, 2,5,32,34 right,
    31,32 up, 33,34 down."""
    acts = []
    for a in range(n):
        dx = -6 if a in (1, 4, 31, 33) else 6 if a in (2, 5, 32, 34) else 0
        delta = (dx, -6 if a in (31, 32) else 6 if a in (33, 34) else 0)
        box = (-w // 2, -h // 2, w // 2, h // 2)
        if a == 6:
            acts.append(burst(max(w, h) * 3 // 2, 0xFF8000))
        elif dx:
            acts.append(action([[rect(w - 6, h, rgb, label), rect(4, 4, 0xFFFFFF, '', 0, w // 2 if dx < 0 else -w // 2, 0)]] * 2, 4, box, delta))
        else:
            acts.append(action([[rect(w, h, rgb, label)], [rect(w, h, rgb, label), rect(w // 3, 6, 0xFFE060, '', 0, 0, h // 2 + 3)]], 4, box))
    return acts


def filler(label):
    return [still(24, 24, 0x808080, label)]


# ---------------------------------------------------------------- UI layout (questvar.bin) + page 1
DX, DY = 72, 160  # LevelData adds these on read; layouts below are in 384x640 screen pixels
LAYER_SIZES = [13, 29, 16, 17, 58, 9, 26, 17, 16, 7, 16, 0, 4, 5, 14, 10, 25, 5, 0, 3]
LAYER_COLORS = [0x2060C0, 0x208060, 0x803080, 0x206080, 0x606020, 0x305090, 0x208040, 0x905020, 0x304050, 0x404080,
                0x207070, 0, 0x902020, 0x505050, 0x604080, 0x406060, 0x506070, 0x705030, 0, 0x905060]
BACK, NEXT = (12, 580, 110, 44), (262, 580, 110, 44)


def column(x, y, w, h, gap, n):
    return [(x, y + i * (h + gap), w, h) for i in range(n)]


def grid(x, y, w, h, gx, gy, cols, n):
    return [(x + (i % cols) * gx, y + (i // cols) * gy, w, h) for i in range(n)]


# layer -> {object: (rect, label or None for an invisible area)}
UI = {l: {} for l in range(20)}


def put(layer, first, rects, labels=None):
    for i, r in enumerate(rects):
        UI[layer][first + i] = (r, labels[i] if labels is not None else None)


put(0, 0, [(42, 40, 300, 120)])
put(0, 4, column(112, 196, 160, 40, 6, 9), ['Start', 'Boss', 'Help', 'Rank', 'Achieve', 'Settings', 'Exit', 'More', 'Free'])  # in the order of GameCanvas's menuIndex actions
put(1, 6, grid(32, 130, 150, 160, 170, 180, 2, 4), ['Stage'] * 4)
put(1, 10, grid(32, 140, 150, 40, 170, 180, 2, 4))                       # stage title images
put(1, 14, [(12, 500, 80, 44), (292, 500, 80, 44), BACK], ['<', '>', 'Back'])
for s in range(4):                                                      # stars 17..28, drawObject only
    x, y = 32 + (s % 2) * 170, 130 + (s // 2) * 180
    put(1, 17 + s * 3, [(x + 27 + k * 35, y + 120, 24, 24) for k in range(3)])
put(2, 6, [(12, 380, 70, 44), (302, 380, 70, 44)], ['<', '>'])
put(2, 8, [(92, 90, 200, 24)])
put(2, 9, [BACK, NEXT], ['Back', 'Go'])
put(2, 13, [(140 + k * 40, 330, 24, 24) for k in range(3)])
put(3, 7, [(22 + i * 120, 420, 100, 50) for i in range(3)], ['F1', 'F2', 'F3'])
put(3, 11, [(142, 180, 100, 100)])                                      # preview origin (getOriginX/Y)
put(3, 13, [(22 + i * 120, 490, 100, 44) for i in range(3)], ['Upgrade', 'Shop', 'Back'])
put(3, 16, [NEXT], ['Start'])
put(4, 5, [(20, 470, 90, 60)])
put(4, 6, [(12, 100 + k * 70, 56, 56) for k in range(5)], ['Skill%d' % k for k in range(5)])
put(4, 11, [(312, 106 + k * 70, 60, 40) for k in range(5)], ['Up'] * 5)
put(4, 16, [(12, 580, 110, 44), (137, 580, 110, 44), (262, 580, 110, 44)], ['Shop', 'Details', 'Back'])
put(4, 19, [(120, 470, 250, 90)])
for k in range(5):
    put(4, 20 + k * 5, [(76 + p * 46, 106 + k * 70, 40, 18) for p in range(5)])
put(4, 45, [(76, 128 + k * 70, 150, 18) for k in range(5)])
put(4, 51, [(220, 60, 150, 24)])
put(4, 52, [(76, 106 + k * 70, 226, 18) for k in range(5)])
put(4, 57, [(330, 8, 44, 40)], ['Free'])
put(5, 5, [(92, 120, 200, 200)])
put(5, 6, [BACK, (137, 580, 110, 44), NEXT], ['Max Level', 'Back', 'Free'])
put(6, 11, grid(22, 150, 80, 100, 88, 120, 4, 7), ['Day%d' % (d + 1) for d in range(7)])
put(6, 18, grid(50, 222, 24, 24, 88, 120, 4, 7))
put(6, 25, [(262, 520, 110, 44)], ['Close'])
put(7, 5, [(220, 60, 150, 24)])
put(7, 6, grid(32, 120, 100, 100, 110, 120, 3, 9), ['Coins S', 'Coins M', 'Coins L', 'Bomb x3', 'Energy x3', 'HP x3', 'Wing 1', 'Wing 2', 'Wing 3'])
put(7, 15, [BACK, NEXT], ['Back', 'Free'])
put(8, 3, [(336, 4, 44, 36), (288, 4, 44, 36)], ['II', '$'])
put(8, 5, [(150, 4, 120, 22), (150, 28, 120, 22)])
put(8, 7, [(8, 6, 130, 12), (8, 24, 130, 12)])
put(8, 9, [(12, 572, 56, 56), (320, 542, 56, 56), (84, 572, 56, 56)], ['Bomb', 'Energy', 'HP'])
put(8, 12, [(48, 612, 20, 16), (356, 582, 20, 16), (120, 612, 20, 16)])
put(8, 15, [(240, 40, 30, 30)])
put(9, 3, column(112, 200, 160, 44, 16, 4), ['Resume', 'Help', 'Upgrade', 'Quit'])
put(10, 5, column(120, 200, 200, 24, 16, 3))
put(10, 10, [(140, 500, 104, 44)], ['Spin'])
put(10, 14, [BACK, NEXT], ['Upgrade', 'Next'])
put(12, 2, [(52, 400, 130, 50), (202, 400, 130, 50)], ['Revive', 'GiveUp'])
put(13, 2, [(52, 400, 130, 50), (202, 400, 130, 50)], ['OK', 'Cancel'])
put(13, 4, [(52, 220, 280, 150)], [''])                                 # dialog text panel
put(14, 6, [BACK, NEXT, (137, 580, 110, 44)], ['Back', '>', '<'])          # 7 pages on, 8 back
put(14, 9, column(40, 110, 320, 70, 16, 5))
put(15, 6, [BACK], ['Back'])
put(15, 8, [NEXT, (137, 580, 110, 44)], ['>', '<'])                     # 8 pages on, 9 back
put(16, 6, [BACK], ['Back'])
put(16, 16, column(40, 90, 304, 40, 12, 9))
put(17, 2, [(52, 400, 130, 50), (202, 400, 130, 50)], ['Music On', 'Music Off'])
put(17, 4, [(137, 470, 110, 44)], ['Back'])
put(19, 1, [(52, 480, 130, 50), (202, 480, 130, 50)], ['Buy', 'Close'])
for l in (1, 2, 3, 4, 5, 7, 10, 14, 15, 16):                             # full-screen menus: a backdrop, drawn first
    put(l, 0, [(0, 0, 384, 640)], [''])

UI_ACTIONS, UI_IDS = [], {}


def ui_action(w, h, rgb, label, outline):
    key = (w, h, rgb, label, outline)
    if key not in UI_IDS:
        UI_IDS[key] = len(UI_ACTIONS) if len(UI_ACTIONS) != 141 else None
        if UI_IDS[key] is None:                                        # 141-149 are the prize icons
            UI_ACTIONS.extend([None] * 9); UI_IDS[key] = len(UI_ACTIONS)
        UI_ACTIONS.append(still(w, h, rgb, label, outline))
    return UI_IDS[key]


def questvar():
    w = W().short(0).short(len(LAYER_SIZES))
    for layer, n in enumerate(LAYER_SIZES):
        w.short(n)
        for o in range(n):
            r, label = UI[layer].get(o, ((8 + (o % 8) * 46, 60 + (o // 8) * 30, 40, 24), None))
            x, y, rw, rh = r
            shown = label is not None
            rgb = LAYER_COLORS[layer] >> 2 & 0x3F3F3F if (rw, rh) == (384, 640) else LAYER_COLORS[layer]
            normal = ui_action(rw, rh, rgb, label or '', 0)
            if layer == 8 and o in (9, 10, 11):                     # HUD item buttons drawn by drawObject
                high = normal
            elif layer == 1 and o >= 17 or layer == 2 and o >= 13 or layer == 6 and 18 <= o <= 24:
                high = ui_action(rw, rh, 0xFFD700, '*', 0)           # stars, check marks
            elif layer == 14 and 9 <= o <= 13:
                high = ui_action(24, 24, 0x40E0E0, 'A', 0)           # achievement icons
            else:
                high = ui_action(rw, rh, 0xFFFF00, '', 1)            # pressed / selected frame
            rec = [0] * 18
            rec[2] = 0 if shown else -1
            rec[3], rec[4] = normal, 0
            rec[9:13] = [x - DX, y - DY, rw, rh]
            rec[15], rec[16] = 0, high
            w.short(*rec)
    return w


def ui_page():
    q = questvar()
    while len(UI_ACTIONS) < 141:
        UI_ACTIONS.append(still(20, 20, 0x404040))
    if len(UI_ACTIONS) < 150:
        UI_ACTIONS.extend([None] * (150 - len(UI_ACTIONS)))
    prize = [0xFFD700, 0xFFD700, 0xFFA500, 0xFFA500, 0xFF4040, 0x40C0FF, 0x40FF40, 0xC040FF, 0xFFFFFF]
    for i in range(9):
        UI_ACTIONS[141 + i] = still(40, 40, prize[i], 'P%d' % i)
    return q, [a if a is not None else still(20, 20, 0x404040) for a in UI_ACTIONS]


# ---------------------------------------------------------------- all pages
def build_pages():
    q, ui = ui_page()
    P = {k: filler(str(k)) for k in range(67)}
    P[1] = ui
    P[2] = [still(16, 16, c, '') for c in (0xFF4040, 0x40FF40, 0x4040FF, 0xFFFF40, 0xFF40FF, 0x40FFFF, 0xFFFFFF, 0xFF8000, 0x8080FF, 0x80FF80)]
    pick = []
    for a in range(40):                                      # a idle, a+1 collected
        if a in (0, 1):
            pick.append(still(14, 14, 0xFFD700, '$', a % 2))
        elif a in (2, 3):
            pick.append(still(20, 20, 0xFFA500, '$', a % 2))
        else:
            pick.append(blink(22, 22, 0x30D060, str(a)) if a % 2 == 0 else still(22, 22, 0xFFFFFF, '', 1))
    P[3] = pick
    fly = lambda w, h, c, n: action([[rect(w, h, c)]] * n, 30)
    P[4] = [fly(6, 14, 0xFFFF80, 2), burst(12, 0xFFFF80, 2, 2),          # 0/1 player shot (action 0 frames = cooldown)
            fly(8, 8, 0xFF40FF, 4), burst(12, 0xFF40FF, 2, 2),          # 2/3 enemy shot
            fly(12, 12, 0xFFFFFF, 2), burst(24, 0xFFFFFF, 2, 2),        # 4/5 bomb
            burst(120, 0xFF8000, 4, 4),                                 # 6 boss explosion
            fly(4, 10, 0x80C0FF, 2), burst(10, 0x80C0FF, 2, 2),         # 7/8 wingman shot
            fly(10, 18, 0x40FFC0, 2), burst(16, 0x40FFC0, 2, 2),        # 9/10 special shot
            fly(6, 6, 0xFFFFFF, 2)]
    P[5] = [burst(40, 0x40FFFF) for _ in range(36)] + [action([[rect(44, 44, 0xFF2020, '', 1)], [rect(48, 48, 0xFF2020, '', 1)]], 2)] + [burst(40, 0x40FFFF)] * 3
    P[6] = [burst(48, 0xFFFFFF)] * 19 + [action([[rect(50, 50, 0xFF4040, '', 1)]] * 2, 3), action([[rect(50, 50, 0x40FF40, '', 1)]] * 2, 3)] + [burst(48, 0xFFFFFF)] * 3
    P[7] = character(32, 36, 0x3060FF, 'P')
    P[8] = [blink(14, 16, 0x80C0FF, 'W%d' % t) for t in range(6)]
    for k, c in ((9, 0x3060FF), (10, 0x30A0FF), (11, 0x3030C0)):
        P[k] = character(32, 36, c, 'P%d' % (k - 8))
    P[12] = character(30, 28, 0xE03030, 'E')
    P[13] = character(34, 30, 0xE08020, 'E2')
    P[53] = [action([[rect(200, 60, 0x2040A0, 'AIR RAIN', i % 2)] for i in range(6)], 3),
             action([[rect(240, 60, 0x2060C0, 'ALIEN', i % 2)] for i in range(6)], 3),
             action([[rect(160, 30, 0xFFFFFF, 'touch', i % 2)] for i in range(4)], 4),
             action([[rect(120, 30, 0xC0C0C0, 'start', i % 2)] for i in range(4)], 4)]
    P[54] = [action([[rect(24, 24, 0xFFFFFF, '', 0, (i - 1) * 30, 240)] for i in range(3)], 3),
             action([[rect(100, 30, 0x40FF40, 'GO', i % 2, 0, 240)] for i in range(4)], 2)]
    P[55] = [action([[rect(36, 320, 0x60FFFF, '', 1)]] * 2, 3)] * 2 + [action([[rect(384, 36, 0x60FFFF, '', 1)]] * 2, 3)] * 2
    for k, c in ((58, 0xA020C0), (61, 0xC02080), (62, 0x8020C0), (63, 0xC04040), (64, 0x6040C0), (65, 0xA06020)):
        P[k] = character(100, 80, c, 'BOSS%d' % k)
    P[66] = [blink(20, 30, 0xFFFFFF, 'v'), blink(20, 30, 0xFFFF00, 'v')]
    return q, P


def page_block(acts):
    tiles = sorted({p[0] for a in acts for f in a['frames'] for p in f})
    w = W().short(len(tiles), *tiles).short(len(acts))
    for a in acts:
        w.short(*a['delta']).short(0, 0).short(*a['box']).byte(len(a['frames']))   # offsets 0
        for f in a['frames']:
            w.byte(a['ticks']).byte(len(f))
            for t, x, y, fl in f:
                w.short(t, x, y).byte(fl)
    return w


def animation(P):
    blocks = [page_block(P[k]) for k in range(len(P))]
    ntiles = max(54, len(TILES))
    tblocks = [W().byte(t[0]).short(t[1], t[2]).int(t[3]).utf(t[4]) for t in TILES]
    tblocks += [W().byte(0).short(1, 1).int(0).utf('')] * (ntiles - len(TILES))
    w = W().short(len(blocks), ntiles)
    off = [0]
    for b in blocks: off.append(off[-1] + len(b))
    w.int(*off)
    for b in blocks: w.raw(b.b)
    off = [0]
    for b in tblocks: off.append(off[-1] + len(b))
    w.int(*off)
    for b in tblocks: w.raw(b.b)
    return w, len(blocks), ntiles


# ---------------------------------------------------------------- bullets (flyer.bin)
def shot(move, fly, dmg, angle, speed, hit, span=(4, 8), off=(0, 0), opts=0, delay=0, child=0):
    return [move, 4, fly, dmg, angle, speed, hit, span[0], span[1], off[0], off[1], opts, delay, child]


def bullets():
    pat = [[] for _ in range(140)]                           # unused ids fire nothing
    for lv in range(9):                                      # 0-8 fighters' weapons: 1..3 straight shots
        n = lv % 3 + 1
        pat[lv] = [shot(0, 0, 10 + lv * 2, 270, 14, 1, off=((i - (n - 1) / 2) * 12, -20)) for i in range(n)]
        pat[lv] = [[int(v) for v in r] for r in pat[lv]]
    for k in range(9, 15):                                   # 9-14 side shots
        pat[k] = [shot(0, 7, 5, 260, 12, 8, off=(-16, 0)), shot(0, 7, 5, 280, 12, 8, off=(16, 0))]
    pat[15] = [shot(6, 4, 60, a, 8, 5, span=(8, 8)) for a in range(0, 360, 30)]   # bomb ring from the centre
    for k in range(16, 25):                                  # 16-24 wingmen
        pat[k] = [shot(0, 7, 6, 270, 12, 8, off=(0, -10))]
    for k in (25, 26, 27):                                   # specials: spread
        pat[k] = [shot(0, 9, 15, a, 12, 10, span=(6, 10)) for a in range(240, 301, 15)]
    pat[30] = [shot(0, 2, 8, 90, 5, 3, span=(4, 4), off=(0, 16))]                 # enemy: straight down
    pat[31] = [shot(1, 2, 8, 90, 4, 3, span=(4, 4), off=(0, 16))]                 # enemy: homing
    pat[32] = [shot(0, 2, 8, a, 4, 3, span=(4, 4), off=(0, 30)) for a in range(45, 136, 15)]  # boss fan
    pat[139] = [shot(6, 6, 0, 90, 0, 6, span=(0, 0))]       # boss defeat explosion (no damage)
    emi = []
    for k in range(28):                                      # player side: {pattern, reload, value, page}
        emi.append([[k if k != 25 else 26, 6 if k <= 8 else 30 if k <= 14 else 0 if k == 15 else 12 if k <= 24 else 8, 0, 4]])
    emi += [[[-1, 30, 0, 3]],                                # 28 shooter enters (down the screen)
            [[30, 30, 0, 0]],                                # 29 waits, fires straight down
            [[31, 20, 1, 0], [-1, 90, 0, 6]],                # 30 fires a homing shot, leaves downwards
            [[30, 40, 2, 0], [30, 40, -2, 0]],               # 31-33 spare sway paths
            [[31, 40, -2, 0], [31, 40, 2, 0]],
            [[30, 60, 0, 0]],
            [[-1, 30, 0, 4], [32, 40, 3, 0], [30, 40, -3, 0], [32, 40, -3, 0], [30, 40, 3, 0], [-1, 30, 0, -4]]]   # 34 boss
    w = W()
    for table in (pat, emi):
        w.short(len(table))
        for rows in table:
            w.short(len(rows))
            for r in rows: w.short(len(r), *r)
    return w


# ---------------------------------------------------------------- gameData.bin
def game_data():
    s = []
    w = W().byte(1)
    names1 = ['HP', 'Attack', 'Defense', 'Speed']
    w.byte(len(names1)); [w.utf(n) for n in names1]
    w.byte(2).utf('Fighter').utf('Wing')
    w.byte(2).utf('Normal').utf('Boss')
    w.byte(2).utf('Gold').short(0, 0, 0, 0).utf('Crystal').short(1, 0, 0, 0)
    s.append(w)
    w = W().byte(3)                                          # §2 nodes: three leaves, no successor, 5 zero bonuses
    for i in range(3):
        w.utf('Node%d' % i).utf('node').utf('-').short(i, 0, -1, *([0] * 9)).byte(0).byte(5).short(0, 0, 0, 0, 0).byte(0)
    s.append(w)
    w = W().byte(3)                                          # §3 players: HP, max, weapon emitter, secondary, attack, charges
    for i in range(3):
        w.utf('Fighter%d' % (i + 1)).utf('fighter').utf('-').short(100, 100, i * 3, 0, 0, 3, 0, 0, 0).byte(0).byte(0)
    s.append(w)
    w = W().byte(3)                                          # §4 units: shooter, chaser, boss
    for i, (n, hp) in enumerate((('Shooter', 30), ('Chaser', 10), ('Boss', 600))):
        w.utf(n).utf('unit').utf('-').short(hp, hp, 28, 0, 0, 0, 0, 10).byte(0).byte(0)
    s.append(w)
    s.append(W().byte(1).utf('Group').short(1, 0).short(0))   # §5
    w = W().byte(3)                                          # §6 items: per fighter, [3],[5],[7] node ids
    for i in range(3):
        w.utf('Fighter%d' % (i + 1)).utf('fighter').short(0, 100, i * 3, 0, 0, 1, 0, 2, 0, 0, 0, 0, 0, 0, 0)
        w.short(1).short(0, 10, 0, 0).short(0, 0, 0, 0, 0).short(0).byte(0)
    s.append(w)
    w = W().byte(3)                                          # §7 pets (wing planes)
    for i in range(3):
        w.utf('Wing%d' % (i + 1)).utf('wing').short(i, 0).short(0).short(0).short(0)
    s.append(w)
    s.append(W().byte(1).utf('Gem').utf('gem').short(*([0] * 16)).byte(0).byte(0))   # §8
    out = W().byte(len(s))
    off = [0]
    for b in s: off.append(off[-1] + len(b))
    out.int(*off)
    for b in s: out.raw(b.b)
    return out


# ---------------------------------------------------------------- stages (config.bin, scenes.bin, string.bin, map.bin)
# scenes record common fields (ActorController.readRecord): [3] x, [4] y (world), [6] page,
# [7] flags OR-ed in (8 run, 16 drawn, 4 always update), [8] HP, [9] score, [10] attack bonus, [11],[12] active box half w/h
# templates: (kind, mask, layer = depth)
TEMPLATES = [(0, 0, 4), (-11, 2, 0), (109, 16, 5), (30, 1, 3), (109, 0, 5), (90, 1, 2), (100, 0, 0), (103, 0, 0)]
T_PLAYER, T_BACK, T_DROP, T_SHOOTER, T_COIN, T_BOSS, T_END, T_STORY = range(8)
STAGES, MAP_H = 14, 1600
STAGE_PAGES = [3, 4, 5, 6, 8, 55, 12, 13]
BOSS_PAGES = [63, 61, 65, 62, 58, 64]                       # GameMenu.bossSpriteIds: boss stage 8 + i


def rec(t, x, y, page, params, n, flags=24, hp=0, score=0, box=(0, 0)):
    r = [0] * max(n, 15 + len(params))
    r[0], r[2], r[3], r[4], r[6], r[7], r[8], r[9], r[11], r[12] = t, 2, x, y, page, flags, hp, score, box[0], box[1]
    r[15:15 + len(params)] = params
    return r


def stage_records(s):
    boss = s >= 8
    R = [rec(T_BACK, 0, 0, 0, [s % 8, 0, -1 if s not in (1, 3) else (s - 1) // 2, 0, 0, 0], 21, 0),
         rec(T_PLAYER, 320, MAP_H - 160, 9, [], 21),
         rec(T_DROP, 0, 0, 3, [0, 0, 0, 0, 0, 0], 21, 0),   # drop template, parked off every strip
         rec(T_STORY, 320, MAP_H - 200, 0, [1, 0, -1, 0], 19, 8, box=(192, 20))]   # the stage's music script
    for i in range(4 if not boss else 2):                    # shooters: enter from the top, fire, leave
        y = (1100 - i * 150) if not boss else (1100 + i * 60)
        p = [0] * 20
        p[1], p[2], p[3], p[4], p[5], p[6], p[7], p[8], p[9], p[10], p[11] = 0, -1, 0, (4 if i == 1 else -1), 0, 28, 29, 30, 2, 0, i % 3
        R.append(rec(T_SHOOTER, 200 + (i % 2) * 160, y, 12 + i % 2, p, 35, hp=30, score=100))
    for i in range(3):                                       # coins lying on the way
        R.append(rec(T_COIN, 280 + i * 40, 900, 3, [0, 5, 0, 0, 0, 0], 21))
    if boss:                                                 # boss, and the end waiting for it (Trigger params[2] link)
        p = [0] * 28
        p[1], p[2], p[3], p[5], p[6], p[7], p[8], p[22], p[23], p[24], p[25] = 0, -1, 0, 200, 34, 1, 34, 0, -1, -1, 2
        R.append(rec(T_BOSS, 320, 1000, BOSS_PAGES[s - 8], p, 43, hp=600, score=2000))
        R.append(rec(T_END, 320, 1000, 0, [0, 0, len(R) - 1, 0], 19, 12, box=(192, 20)))
    else:
        R.append(rec(T_END, 320, 300, 0, [0, 0, -1, 0], 19, 8, box=(192, 20)))   # end of the level
    if s == 0:
        R.append(rec(T_STORY, 320, 700, 0, [1, 0, -1, 0], 19, 8, box=(192, 20)))  # stage 0 story script (StoryScene)
        for hint in (4, 5, 6, 7):                            # tutorial button hints, one after another
            R.append(rec(T_STORY, 320, MAP_H - 200, 0, [2, hint, -1, 0], 19, 8, box=(192, 20)))
    return R


def stages():
    scenes, offsets, lists = W(), [], []
    for s in range(STAGES):
        R = stage_records(s)
        for i, r in enumerate(R): r[5] = i                  # the record's slot (ActorController.load)
        offsets.append(len(scenes))
        scenes.short(s, len(R)).int(1).short(0, len(R))
        ptr = [0]
        for r in R: ptr.append(ptr[-1] + 2 * len(r))
        scenes.int(*ptr)
        for r in R: scenes.short(*r)
        lists.append(STAGE_PAGES + ([BOSS_PAGES[s - 8]] if s >= 8 else []))
    offsets.append(len(scenes))
    strings = W().short(STAGES)
    blocks = [W().short(4).utf('Stage %d' % (s + 1)).utf('Pilot').utf('Alien').utf('Boss') for s in range(STAGES)]
    off = [0]
    for b in blocks: off.append(off[-1] + len(b))
    strings.int(*off)
    for b in blocks: strings.raw(b.b)
    maps = W()
    for s in range(STAGES): maps.short(1856, MAP_H, 3 if s < 8 else 0)   # boss stages hold still
    return scenes, offsets, lists, strings, maps


def config(offsets, lists, P, ntiles):
    w = W().byte(STAGES).int(*offsets).short(2, 5, 6, 4).short(P, 0, ntiles)
    for l in lists: w.short(len(l), *l)
    w.byte(len(TEMPLATES))
    for i, (kind, mask, layer) in enumerate(TEMPLATES): w.short(i, kind).byte(0).byte(mask).byte(layer)
    return w


def main():
    os.makedirs(OUT, exist_ok=True)
    q, P = build_pages()
    anim, npages, ntiles = animation([P[k] for k in range(len(P))])
    scenes, offsets, lists, strings, maps = stages()
    for name, w in (('questvar.bin', q), ('animation.bin', anim), ('flyer.bin', bullets()), ('gameData.bin', game_data()),
                    ('scenes.bin', scenes), ('string.bin', strings), ('map.bin', maps),
                    ('config.bin', config(offsets, lists, npages, ntiles))):
        save(name, w)
    print('pages %d, tiles %d, page 1 actions %d' % (npages, ntiles, len(P[1])))


if __name__ == '__main__':
    main()
