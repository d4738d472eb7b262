#!/usr/bin/env python3
"""Pictures of the server stand-in (stubs/server-data/pic): tiny plain PNGs, made with zlib only.

Run from anywhere: python3 stubs/server-data/make_pictures.py
"""
import os
import struct
import zlib

HERE = os.path.join(os.path.dirname(os.path.abspath(__file__)), "pic")


def png(path, width, height, top, bottom):
    """A vertical two-colour gradient, RGB, 8 bits."""
    rows = b""
    for y in range(height):
        t = y / max(1, height - 1)
        pixel = bytes(round(a + (b - a) * t) for a, b in zip(top, bottom))
        rows += b"\x00" + pixel * width

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xFFFFFFFF)

    data = (b"\x89PNG\r\n\x1a\n"
            + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows, 9))
            + chunk(b"IEND", b""))
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(data)


if __name__ == "__main__":
    png(os.path.join(HERE, "launch", "launch.png"), 36, 64, (33, 150, 243), (13, 71, 161))
    png(os.path.join(HERE, "banner", "banner_1.png"), 64, 24, (255, 167, 38), (230, 81, 0))
    png(os.path.join(HERE, "banner", "banner_2.png"), 64, 24, (102, 187, 106), (27, 94, 32))
