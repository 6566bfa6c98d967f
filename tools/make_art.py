#!/usr/bin/env python3
"""Writes the placeholder images src/main/resources/bin/<name>.png that GraphicsUtil.loadImage and
Stage load. Standard library only.
Run from anywhere: python3 tools/make_art.py"""
import os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources', 'bin')

# 5x7 pixel font: 7 rows of 5 bits, top row first
FONT = {
    '0': (14, 17, 19, 21, 25, 17, 14), '1': (4, 12, 4, 4, 4, 4, 14), '2': (14, 17, 1, 2, 4, 8, 31),
    '3': (31, 2, 4, 2, 1, 17, 14), '4': (2, 6, 10, 18, 31, 2, 2), '5': (31, 16, 30, 1, 1, 17, 14),
    '6': (6, 8, 16, 30, 17, 17, 14), '7': (31, 1, 2, 4, 8, 8, 8), '8': (14, 17, 17, 14, 17, 17, 14),
    '9': (14, 17, 17, 15, 1, 2, 12), '/': (1, 1, 2, 4, 8, 16, 16), ' ': (0,) * 7, '?': (14, 17, 1, 2, 4, 0, 4),
    '!': (4, 4, 4, 4, 4, 0, 4), '$': (4, 15, 20, 14, 5, 30, 4),
    'A': (14, 17, 17, 31, 17, 17, 17), 'B': (30, 17, 17, 30, 17, 17, 30), 'C': (14, 17, 16, 16, 16, 17, 14),
    'D': (30, 17, 17, 17, 17, 17, 30), 'E': (31, 16, 16, 30, 16, 16, 31), 'F': (31, 16, 16, 30, 16, 16, 16),
    'G': (14, 17, 16, 23, 17, 17, 15), 'H': (17, 17, 17, 31, 17, 17, 17), 'I': (14, 4, 4, 4, 4, 4, 14),
    'J': (7, 2, 2, 2, 2, 18, 12), 'K': (17, 18, 20, 24, 20, 18, 17), 'L': (16, 16, 16, 16, 16, 16, 31),
    'M': (17, 27, 21, 21, 17, 17, 17), 'N': (17, 17, 25, 21, 19, 17, 17), 'O': (14, 17, 17, 17, 17, 17, 14),
    'P': (30, 17, 17, 30, 16, 16, 16), 'Q': (14, 17, 17, 17, 21, 18, 13), 'R': (30, 17, 17, 30, 20, 18, 17),
    'S': (15, 16, 16, 14, 1, 1, 30), 'T': (31, 4, 4, 4, 4, 4, 4), 'U': (17, 17, 17, 17, 17, 17, 14),
    'V': (17, 17, 17, 17, 17, 10, 4), 'W': (17, 17, 17, 21, 21, 21, 10), 'X': (17, 17, 10, 4, 10, 17, 17),
    'Y': (17, 17, 10, 4, 4, 4, 4), 'Z': (31, 1, 2, 4, 8, 16, 31),
}


class Img:
    def __init__(s, w, h, rgba=(0, 0, 0, 0)):
        s.w, s.h = w, h
        s.px = [list(rgba) for _ in range(w * h)]

    def rect(s, x, y, w, h, c):
        c = c if len(c) == 4 else c + (255,)
        for j in range(max(0, y), min(s.h, y + h)):
            for i in range(max(0, x), min(s.w, x + w)):
                s.px[j * s.w + i] = list(c)
        return s

    def frame(s, x, y, w, h, c, t=2):
        return s.rect(x, y, w, t, c).rect(x, y + h - t, w, t, c).rect(x, y, t, h, c).rect(x + w - t, y, t, h, c)

    def ellipse(s, cx, cy, rx, ry, c):
        c = c if len(c) == 4 else c + (255,)
        for j in range(max(0, cy - ry), min(s.h, cy + ry + 1)):
            for i in range(max(0, cx - rx), min(s.w, cx + rx + 1)):
                if ((i - cx) / rx) ** 2 + ((j - cy) / ry) ** 2 <= 1:
                    s.px[j * s.w + i] = list(c)
        return s

    def text(s, t, cx, cy, c, k=2):
        """Centred on (cx, cy), each font pixel k x k."""
        x0, y0 = cx - (len(t) * 6 - 1) * k // 2, cy - 7 * k // 2
        for n, ch in enumerate(t.upper()):
            for row, bits in enumerate(FONT[ch]):
                for col in range(5):
                    if bits >> (4 - col) & 1:
                        s.rect(x0 + (n * 6 + col) * k, y0 + row * k, k, k, c)
        return s

    def save(s, name):
        raw = b''.join(b'\0' + bytes(v for p in s.px[j * s.w:(j + 1) * s.w] for v in p) for j in range(s.h))
        chunk = lambda tag, data: struct.pack('>I', len(data)) + tag + data + struct.pack('>I', zlib.crc32(tag + data))
        png = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', s.w, s.h, 8, 6, 0, 0, 0))
        png += chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b'')
        with open(os.path.join(OUT, name + '.png'), 'wb') as f:
            f.write(png)


WHITE, BLACK, GREY = (255, 255, 255), (0, 0, 0), (128, 128, 128)


def panel(w, h, fill, word=None, border=WHITE, ink=WHITE, k=2):
    """A filled box with a border and an optional centred word."""
    im = Img(w, h).rect(0, 0, w, h, fill).frame(0, 0, w, h, border)
    return im.text(word, w // 2, h // 2, ink, k) if word else im


def screen(fill, word=None, ink=WHITE):
    im = Img(384, 640, fill + (255,)).ellipse(192, 260, 90, 90, tuple(min(255, v + 50) for v in fill))
    return im.text(word, 192, 420, ink, 3) if word else im


def digits(name, glyphs, cw, ch, colour, k):
    im = Img(cw * len(glyphs), ch)
    for n, g in enumerate(glyphs):
        im.text(g, n * cw + cw // 2, ch // 2, colour, k)
    im.save(name)


def main():
    os.makedirs(OUT, exist_ok=True)
    # screens: menu background, loading / pause background, splash (state 0), music prompt (14), story (16)
    screen((16, 24, 56)).save('bj122')
    screen((40, 24, 56)).save('page')
    screen((0, 64, 64), 'PLAY').save('play')
    screen((0, 32, 96), 'LANGTIAN').save('langtian')
    screen((48, 48, 48), 'MUSIC ON?').text('OK YES  BACK NO', 192, 480, WHITE, 2).save('music')
    screen((8, 16, 80)).save('story1')
    screen((80, 16, 8)).save('story2')
    toum = Img(240, 98)                                        # fades the scrolling story text (state 16)
    for j in range(98):
        toum.rect(0, j, 240, 1, (0, 0, 0, 255 - j * 255 // 97))
    toum.save('toum')
    # intro comic: four panels (width / 10 per frame) and their captions; skip button
    for n, c in enumerate([(160, 48, 48), (48, 128, 48), (48, 64, 160), (160, 128, 32)]):
        panel(300, 240, c, str(n + 1), k=6).save('jq%d' % (n + 1))
        panel(300, 36, tuple(v // 2 for v in c), 'STORY %d' % (n + 1)).save('zi' + str(n + 1) * 3)
    panel(80, 36, (200, 64, 64), 'SKIP').save('skip')
    # pause
    panel(220, 70, (32, 32, 96), 'PAUSED', k=3).save('zant1')
    panel(300, 28, (0, 0, 0), 'TAP TO RESUME').save('zant2')
    # tutorial hints 0-7 (drawn at 75, 200)
    for n, name in enumerate(['jaio1', 'jaio2', 'jaio3', 'jaio4', 'jiaoxue123', 'jiaoxue12', 'jiaoxue1', 'bz4']):
        panel(234, 100, (24, 96, 96), 'TIP %d' % (n + 1), k=3).save(name)
    # HUD bars (8,7) and (8,8): 130 x 12
    Img(130, 12).rect(0, 0, 130, 12, (220, 32, 32)).save('hong')
    Img(130, 12).rect(0, 0, 130, 12, (32, 96, 230)).save('lan')
    Img(40, 40).ellipse(20, 20, 18, 18, GREY).save('pc')          # loaded, never drawn
    Img(40, 40).rect(4, 4, 32, 32, GREY).save('wkq')               # loaded, never drawn
    # stage titles (1, 10..): 2 unlocked, 1 locked
    for n in range(1, 9):
        panel(150, 40, (32, 128, 64), 'STAGE %d' % n).save('dtxt%d2' % n)
        panel(150, 40, (64, 64, 64), 'LOCKED', border=GREY, ink=(160, 160, 160)).save('dtxt%d1' % n)
    # upgrades (screen 4): pip, full bar, five skill icons; skill details (screen 5); help (15)
    Img(40, 18).rect(0, 0, 40, 18, (255, 208, 0)).frame(0, 0, 40, 18, (128, 96, 0)).save('xz11')
    Img(226, 18).rect(0, 0, 226, 18, (255, 160, 0)).frame(0, 0, 226, 18, (128, 64, 0)).text('MAX', 113, 9, BLACK, 2).save('zq233')
    skills = [('shjtb', 'nljj233', 'GOLD', (200, 160, 0)), ('lzpt', 'lzgd233', 'ATK', (200, 48, 48)),
              ('zjtb', 'yzzj233', 'DEF', (48, 160, 48)), ('fttb', 'nqgp233', 'SHLD', (48, 96, 200)),
              ('bstb', 'lyxh233', 'FIRE', (224, 96, 0))]
    for icon, detail, word, c in skills:
        panel(90, 60, c, word).save(icon)
        panel(200, 200, tuple(v // 2 for v in c), word, k=4).save(detail)
    panel(344, 560, (24, 40, 72), 'HELP', k=4).save('help')
    # digit strips: equal cells, '/' only in bosssz
    digits('szn111', '0123456789', 14, 18, WHITE, 2)
    digits('szn112', '0123456789', 12, 16, (255, 224, 0), 2)
    digits('bosssz', '0123456789/', 12, 16, (255, 96, 96), 2)
    digits('jnsz', '0123456789', 8, 10, WHITE, 1)
    # dialog frame corners (GraphicsUtil.frameImages): top-left, top-right, bottom-right, bottom-left
    for n in range(4):
        Img(12, 12).rect(0, 0, 12, 12, (98, 39, 47)).rect(3, 3, 6, 6, (230, 200, 120)).save('frame%d' % (n + 1))
    panel(300, 360, (96, 24, 96), 'OFFER', border=(255, 208, 0), k=4).save('offer')
    # stage effects: firefly (two 12 x 13 frames), cloud
    Img(24, 13).ellipse(6, 6, 4, 4, (255, 255, 96)).ellipse(18, 6, 2, 2, (160, 160, 48)).save('firefly')
    Img(96, 48).ellipse(48, 24, 46, 22, (255, 255, 255, 160)).save('cloud')
    # backdrops <n> (back layer) and <n>or (front, transparent) for stages s % 8: 640 tall, repeat every 640
    for n in range(8):
        c = [(16, 32, 64), (24, 56, 32), (56, 24, 24), (24, 24, 40), (48, 40, 16), (16, 48, 56), (40, 16, 48), (32, 32, 32)][n]
        back = Img(384, 640, c + (255,))
        for j in range(0, 640, 160):                              # bands show the scroll
            back.rect(0, j, 384, 40, tuple(v + 24 for v in c))
        back.text(str(n), 192, 320, tuple(v + 48 for v in c), 8).save(str(n))
        front = Img(384, 640)
        front.rect(0, 0, 24, 640, (255, 255, 255, 40)).rect(360, 0, 24, 640, (255, 255, 255, 40))
        front.ellipse(60, 120, 30, 30, (255, 255, 255, 60)).ellipse(320, 440, 36, 36, (255, 255, 255, 60)).save('%dor' % n)


if __name__ == '__main__':
    main()
