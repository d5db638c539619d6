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


# The logo's palette 0 (GameUtil.paletteTable[0]): images 0 and 1 are drawn in it.
LOGO = [0xFFFFFF, 0xE0C060, 0xC02020, 0x2040C0]


def load_pack():
    part = lambda i: png(40, 40, LOGO, lambda x, y: (i + (x // 10 + y // 10)) % 4)
    entries = [part(0), part(1),
               box(124, 40, 0xC0A040), box(60, 16, 0xFFFFFF), box(60, 16, 0xE0E0E0),
               box(24, 24, 0xFF8000), box(24, 24, 0xFFE000)]
    pack('load', entries + [b''])


def icon_pack():
    # 0 panel centre, 10/11 frame edges (18 px tiles), 12-15 stage titles
    entries = [box(24, 24, 0xC08020)] + [box(8, 8, 0x404040)] * 9
    entries += [box(18, 6, 0xA07020), box(18, 6, 0xD0A040)]
    entries += [box(120, 24, c) for c in (0x40A0E0, 0x40C060, 0xE0A040, 0xE06040)]
    pack('icon', entries + [b''])


if __name__ == '__main__':
    os.makedirs(OUT, exist_ok=True)
    load_pack()
    icon_pack()
