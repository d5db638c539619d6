#!/usr/bin/env python3
"""Writes the game's art and data packs into src/main/resources, in the format PackedResource reads.

Art is placeholder: each image is a flat box of its size in one colour with a darker edge.
Run from the repository root: python3 tools/make_resources.py
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def chunk(kind, data):
    body = kind + data
    return struct.pack('>I', len(data)) + body + struct.pack('>I', zlib.crc32(body) & 0xFFFFFFFF)


def png(w, h, colors, pixel=None, transparent=False):
    """An indexed PNG. colors: list of 0xRRGGBB; pixel(x, y) gives the index (default: box with edge)."""
    if pixel is None:
        def pixel(x, y):
            return 1 if x in (0, w - 1) or y in (0, h - 1) else 0
    rows = b''.join(b'\0' + bytes(pixel(x, y) for x in range(w)) for y in range(h))
    plte = b''.join(struct.pack('>I', c)[1:] for c in colors)
    out = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0))
    out += chunk(b'PLTE', plte)
    if transparent:
        out += chunk(b'tRNS', b'\0')
    return out + chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b'')


def box(w, h, color, edge=None):
    return png(w, h, [color, edge if edge is not None else darker(color)])


def darker(c):
    return ((c >> 16 & 0xFF) * 2 // 3) << 16 | ((c >> 8 & 0xFF) * 2 // 3) << 8 | (c & 0xFF) * 2 // 3


def pack(name, entries, key=0):
    """key byte, u16 (offset count + key), offsets (+ key * i), then each byte + key."""
    offsets = [0]
    for e in entries:
        offsets.append(offsets[-1] + len(e))
    out = struct.pack('>BH', key, len(offsets) + key)
    out += b''.join(struct.pack('>i', o + key * i) for i, o in enumerate(offsets))
    out += bytes((b + key) & 0xFF for e in entries for b in e)
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(out)


# The logo's palette 0 (GameUtil.paletteTable[0]): images 0 and 1 are drawn in it. GameMain places the
# four parts (centres about (94..153, 117..172)) and image 2, the whole emblem, at (115, 140).
LOGO = [0xFFFFFF, 0xE0C060, 0xC02020, 0x2040C0]


def disc(d, solid):
    """Logo colour index (1 + LOGO index, 0 transparent) at distance d from a part's centre."""
    if d > 22:
        return 0
    if d > 19.5:
        return 4 if solid else 2
    return (2 if 11 < d <= 13 else 3) if solid else 0


def load_pack():
    # 0 a part's outline, 1 the part; 2 the emblem in palette 3's colours; 3, 4 name plates; 5, 6 a twinkle
    pal = [0] + LOGO
    part = lambda solid: png(46, 46, pal, lambda x, y: disc(((x - 23) ** 2 + (y - 23) ** 2) ** .5, solid), True)
    centres = [(57, 72), (100, 27), (41, 25), (78, 55)]

    def emblem(x, y):
        i = 0
        for cx, cy in centres:
            i = disc(((x - cx) ** 2 + (y - cy) ** 2) ** .5, True) or i
        return i
    star = lambda n: png(n, n, [0, 0xFFFFFF, 0xFFE060], lambda x, y: 1 if x == n // 2 or y == n // 2 else
                         (2 if abs(x - n // 2) + abs(y - n // 2) < n // 4 else 0), True)
    entries = [part(False), part(True), png(124, 96, [0, 0x2040C0, 0xFFFFFF, 0xE0C060, 0xC02020], emblem, True),
               box(88, 20, 0x801818, 0xE0C060), box(64, 12, 0x801818, 0xE0C060), star(19), star(13)]
    pack('load', entries + [b''])


def icon_pack():
    # 0 panel centre, 10/11 frame edges (18 px tiles), 12-15 stage titles
    entries = [box(24, 24, 0xC08020)] + [box(8, 8, 0x404040)] * 9
    entries += [box(18, 6, 0xA07020), box(18, 6, 0xD0A040)]
    entries += [box(120, 24, c) for c in (0x40A0E0, 0x40C060, 0xE0A040, 0xE06040)]
    pack('icon', entries + [b''])


def sounds():
    # GameUtil.playSound(id) plays /s<id>.wav: 3 menu, 8 clear, 11 jar; short 8-bit 8 kHz tones
    for sid, hz, ms in ((3, 880, 60), (8, 660, 400), (11, 220, 120)):
        n = 8 * ms
        data = bytes(128 + (40 if (i * hz * 2 // 8000) % 2 else -40) for i in range(n))
        head = b'RIFF' + struct.pack('<I', 36 + n) + b'WAVEfmt ' + struct.pack('<IHHIIHH', 16, 1, 1, 8000, 8000, 1, 8)
        with open(os.path.join(OUT, 's%d.wav' % sid), 'wb') as f:
            f.write(head + b'data' + struct.pack('<I', n) + data)


def text_pack():
    """Panel's text lines in TextTable's format (u16 count, u8 char length each, s32 byte length,
    UTF-8), as entry 0 of the pack 'text'. Only line 4 is read: the last stage's final message."""
    lines = ['', '', '', '', '恭喜你打败了所有妖魔，取得了最后的胜利！']
    data = ''.join(lines).encode('utf-8')
    table = struct.pack('>H', len(lines)) + bytes(len(s) for s in lines) + struct.pack('>i', len(data)) + data
    pack('text', [table, b''])


def strip(fw, h, colors, body=(0, 0, 0, 0)):
    """len(colors) frames of fw x h side by side, each a box in its colour; body (left, top, right,
    bottom insets) leaves a transparent margin around the box."""
    n = len(colors)
    l, t, r, b = body

    def pixel(x, y):
        f, x = divmod(x, fw)
        if x < l or x >= fw - r or y < t or y >= h - b:
            return 0
        return 1 + n + f if x in (l, fw - r - 1) or y in (t, h - b - 1) else 1 + f
    return png(fw * n, h, [0] + colors + [darker(c) for c in colors], pixel, True)


def menu_strip():
    """misc 11: the pause menu's 5 icons of 11 x 48, then the 5 selected; the sound icon (2) shows
    rows 0-24 and then rows 24-36 (on, green) or 36-48 (off, grey)."""
    colors = [0x806040] * 5 + [0xE0A040] * 5
    def pixel(x, y):
        f = x // 11
        if f % 5 == 2 and y >= 24:
            return 22 if y >= 36 else 21
        return 11 + f if x % 11 in (0, 10) or y in (0, 47) else 1 + f
    return png(110, 48, [0] + colors + [darker(c) for c in colors] + [0x40C040, 0x808080], pixel, True)


def boxes(n, w, h, color):
    return [box(w, h, color)] * n


def arrow(n, turns, colors):
    """Frames of n x n arrows pointing right, frame f turned by turns[f] quarter turns (1 up, 2 left,
    3 down) in colors[f]."""
    def pixel(x, y):
        f, x = divmod(x, n)
        for _ in range(turns[f]):
            x, y = n - 1 - y, x
        c = n // 2
        return 1 + f if abs(y - c) <= (n - 1 - x if x >= c else (n // 8 if x >= 2 else -1)) else 0
    return png(n * len(turns), n, [0] + colors, pixel, True)


def hills(w, c):
    """A band of hills w px wide, peaking every 90 px."""
    return png(w, 40, [0, c, darker(c)], lambda x, y: 0 if y < 6 + abs(x % 90 - 45) * 24 // 45 else (2 if y > 34 else 1), True)


def backdrop(fw, back, front):
    """A boss backdrop: frame 0 the back layer fw x 60, frame 1 the front layer, its lowest 20 px."""
    return png(2 * fw, 60, [0, back, front], lambda x, y: 0 if x >= fw and y < 40 else 1 + x // fw, True)


def art_packs():
    """The stage art: placeholder boxes at the sizes the code draws (Sprite says which have frames)."""
    pad = lambda n: boxes(n, 8, 8, 0x808080)
    misc = boxes(10, 16, 16, 0xF0D040) + pad(1) + [menu_strip()] + pad(7)
    pack('misc', misc + [arrow(16, (0,), [0xFFE000])] + boxes(10, 16, 16, 0xC04040) + pad(31) + [b''])
    pack('pic', boxes(16, 32, 48, 0x3060C0) + pad(111) + [b''])
    jar = strip(80, 49, [0x9A5A28] * 2 + [0xC08048, 0xD8A070, 0xF0C898], (48, 9, 0, 0))
    fire = strip(48, 40, [0, 0xE0E0E0, 0xA0A0A0, 0x606060], (8, 4, 8, 4))
    magic = boxes(5, 48, 48, 0xFFA020) + [jar, fire] + pad(9) + [backdrop(480, 0x503060, 0x302040)]
    pack('magic', magic + pad(33) + boxes(6, 32, 32, 0x40C0A0) + pad(87) + [b''])
    sky = backdrop(90, 0x507050, 0x405840)
    clouds = [strip(60, 16, [c], (0, 4, 0, 4)) for c in (0xE8E8F0, 0xD0D8E8, 0xE0E0E0, 0xC8D0E0)]
    pack('ma', pad(9) + [sky] + pad(1) + [sky] + pad(2) + clouds + pad(1) +
         [box(18, 27, 0x5A6E44), box(18, 27, 0x4A5C38), box(16, 12, 0x2E3C24), b''])
    arrows = arrow(20, (1, 2, 0, 3) * 2, [0xC0A000] * 4 + [0xFFE000] * 4)
    pack('help', [strip(25, 28, [0xFFFFFF, 0xC0C0C0])] + pad(9) + [arrows, b''])
    for name, n, color in (('oa', 19, 0xC04040), ('ob', 22, 0x40A040), ('oc', 20, 0xA040A0), ('od', 32, 0x40A040),
                           ('oe', 22, 0xC06020), ('of', 18, 0x808040)):
        pack(name, boxes(n - 1, 32, 48, color) + [box(64, 80, 0x602020) if name in ('ob', 'od') else box(32, 48, color), b''])
    # the stage images (entry 0, or 11 in m05: the strip drawn above the map) and the tile packs
    pack('m01', [hills(90, 0x70A060)] + boxes(8, 16, 16, 0x70A060) + [b''])
    pack('m03', boxes(9, 16, 16, 0x608050) + [b''])
    pack('m05', boxes(11, 16, 16, 0x5A8C6E) + [hills(90, 0x5A8C6E)] + boxes(17, 16, 16, 0x5A8C6E) + [b''])
    pack('m07', [hills(480, 0x903020)] + boxes(8, 16, 16, 0x903020) + [b''])
    pack('m08', [hills(484, 0x704030)] + boxes(25, 16, 16, 0x704030) + [b''])
    for name, n in (('os', 7), ('ot', 7), ('ou', 7), ('ov', 33)):
        pack(name, boxes(n, 32, 32, 0x40A0C0) + [b''])


def batches(r):
    """Entry counts (1-3, about 2) of batches that fill r script bytes (a batch is E, then E triples)."""
    for n in sorted(range(1, r // 4 + 1), key=lambda n: abs(r - 7 * n)):
        e, rest = divmod(r - n, 3)
        if rest == 0 and n <= e <= 3 * n:
            return [e // n + (i < e % n) for i in range(n)]


def waves(sections, length, kinds, boss, first=b'', flags=None):
    """A wave script (GameScene.updateWaves): the section count, the ready-made groups first, then
    a group per remaining section: its flag (flags by group, else 3: panning done), the batch count
    and batches of (kind, count 1, condition 0) triples. With boss the last group is the boss flag 6
    and zeros pad to length; otherwise the groups fill it exactly."""
    groups = sections - (1 if boss else 0) - (1 if first else 0)
    out = [sections] + list(first)
    end = min(length - 1, len(out) + 16 * groups) if boss else length
    k = 0
    for g in range(groups):
        r = (end - len(out)) // (groups - g) - 2
        while batches(r) is None:
            r += -1 if g < groups - 1 or boss else 1
        out += [(flags or {}).get(g, 3), len(batches(r))]
        for e in batches(r):
            out.append(e)
            for _ in range(e):
                out += [kinds[k % len(kinds)], 1, 0]
                k += 1
    if boss:
        out.append(6)
    assert len(out) <= length and (boss or len(out) == length), (sections, length, len(out))
    return bytes(out + [0] * (length - len(out)))


def stage(cols, rows, sections, jars, doors=(), rooms=(), wide=False, cells=(), gate=False):
    """A map (u8 columns, less 256 when wide; u8 rows; cells) and its platform values. Three rows of
    wall (1) on top; switches (6: they block the player until the stage is cleared, and the player
    acts at one beside him): with gate (mode 0) a gate across the floor at the end of the sections,
    doors (x0, x1, depth) cut depth rows deep into the wall's bottom with a row of 6 above,
    and a post 2 columns left of each room arrival (x, y); blocker columns (5) at each room's left
    edge (x, y); a ground-spawn cell (4) on the bottom row of each section; each jar's 4 cells (2) in
    the row above its y; then cells, (index, type) pairs."""
    m = bytearray(cols * rows)
    m[:3 * cols] = b'\1' * (3 * cols)
    off = 220 - rows * 8 - 4
    for x0, x1, depth in doors:
        for r in range(3):
            m[r * cols + x0 // 8:r * cols + x1 // 8] = (b'\6' if r < 3 - depth else b'\0') * (x1 // 8 - x0 // 8)
    for x, y in rooms:
        m[x // 320 * 40::cols] = b'\5' * rows
        r = (y - off) // 8
        for row in range(r - 1, min(r + 2, rows)):
            m[row * cols + x // 8 - 2] = 6
    if gate:
        for r in range(3, rows):
            m[r * cols + sections * 40 - 2:r * cols + sections * 40] = b'\6\6'
    for i in range(sections):
        m[(rows - 1) * cols + i * 40 + 20] = 4
    for x, y, _, _ in jars:
        r = (y - off) // 8 - 1
        m[r * cols + x // 8:r * cols + x // 8 + 4] = b'\2' * 4
    for i, v in cells:
        m[i] = v
    plat = [len(jars)] + [v for j in jars for v in j]
    return bytes([cols - 256 if wide else cols, rows]) + bytes(m), plat


def mapblock():
    """Key 0 (read raw through openEntry): 0-7 jars, 8-15 maps, 16-23 wave scripts, in the
    order 12/0, 12/1, 13/0, 13/1, 14/0, 14/1, 15/0, 15/1 (state/mode)."""
    maps = [stage(160, 20, 4, [(520, 140, 0, 3), (900, 180, 1, 2)], gate=True),
            stage(240, 20, 6, [(400, 120, 0, 3), (1000, 200, 0, 3), (1400, 140, 1, 2)]),
            stage(240, 20, 6, [(600, 150, 0, 3), (1200, 120, 1, 2)], gate=True),
            stage(400, 21, 8, [(500, 130, 0, 3), (1500, 160, 0, 3), (2200, 140, 1, 2)],
                  [(224, 256, 2), (800, 832, 2)], [(2728, 212), (3176, 124)], True),
            stage(440, 20, 10, [(700, 150, 0, 3), (1500, 120, 0, 3), (2700, 200, 1, 2)], [(2296, 2336, 0)], [(3224, 148)], True),
            stage(360, 21, 8, [(900, 140, 0, 3), (1900, 190, 1, 2)], [(2112, 2152, 2)], [(2584, 156)], True),
            stage(160, 21, 4, [(400, 150, 0, 3), (1000, 130, 1, 2)], gate=True),
            stage(200, 21, 4, [(700, 160, 0, 3), (1000, 120, 1, 2)], [(448, 496, 2)], [(1304, 156)], cells=[(258, 6)])]
    plat_len = [61, 81, 77, 121, 149, 141, 65, 89]
    plats = [b''.join(struct.pack('>h', v) for v in p + [0] * (n - len(p))) for (_, p), n in zip(maps, plat_len)]
    # stage 1's first group: 3 batches, the first two (one actor each) the tutorial's, skipped at offset 2; actor 1 (kind 101) walks in from the right to x 368
    tutorial = bytes([3, 3, 1, 1, 1, 0, 1, 101, 1, 0, 2, 1, 2, 0, 3, 1, 0])
    # stage 2 mode 1: group 4, after the boss's scripted run, waits (7) until the boss is past x 1600
    scripts = [waves(4, 45, [2, 1, 4, 3, 5, 6], False, tutorial),
               waves(6, 101, [1, 2, 3, 4, 5], True), waves(6, 87, [1, 4, 2, 5, 3], False),
               waves(8, 163, [1, 2, 4, 5, 6, 3], True, flags={4: 7}), waves(10, 301, [1, 2, 3, 6, 100, 4, 5], False),
               waves(8, 217, [2, 6, 1, 101, 3, 4], True), waves(4, 177, [1, 2, 3, 102, 103, 6], False),
               waves(4, 116, [1, 2, 6, 100, 5], True)]
    pack('mapblock', plats + [m for m, _ in maps] + scripts + [b''])


if __name__ == '__main__':
    os.makedirs(OUT, exist_ok=True)
    load_pack()
    icon_pack()
    sounds()
    text_pack()
    art_packs()
    mapblock()
