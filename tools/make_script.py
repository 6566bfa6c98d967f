#!/usr/bin/env python3
"""Writes src/main/resources/bin/ani/script.bin, the stage story scripts read by StoryScene
(format in StoryScene.java's class comment). Run from anywhere: python3 tools/make_script.py"""
import os, struct

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources', 'bin', 'ani', 'script.bin')
STAGES = 14                                     # as config.bin
NEWLINE, ICON, COLOUR, WHITE = range(4)         # dialog sign types


def utf(t):
    e = t.encode('utf-8')
    return struct.pack('>H', len(e)) + e


def sh(*v):
    return struct.pack('>%dh' % len(v), *v)


def b(*v):
    return struct.pack('>%db' % len(v), *v)


def text(s, signs=()):
    flat = [v for sign in signs for v in sign]
    return utf(s) + sh(len(flat), *flat)


class Script:
    """Commands with labels: jumps name a label, resolved to the offset inside the script."""
    def __init__(self): self.parts, self.labels = [], {}
    def label(self, name): self.labels[name] = sum(len(p) if isinstance(p, bytes) else 7 for p in self.parts)
    def end(self): self.parts.append(b(0))
    def dialog(self, text_id, actor=-1, box=2, kind=0): self.parts.append(b(1, kind) + sh(actor, text_id, box))
    def choice(self, choice_id): self.parts.append(b(2, choice_id))
    def set(self, var, value): self.parts.append(b(3, var) + sh(value))
    def if_not(self, source, index, value, target): self.parts.append((source, index, value, target))
    def goto(self, target): self.if_not(0, 6, 0, target)          # vars[6] is 1 in every stage
    def wait(self, frames): self.parts.append(b(5) + sh(frames))
    def music(self, music): self.parts.append(b(7, music))
    def caption(self, text_id, frames): self.parts.append(b(8) + sh(text_id, frames))

    def bytes(self):
        return b''.join(p if isinstance(p, bytes) else b(4, p[0], p[1]) + sh(p[2], self.labels[p[3]]) for p in self.parts)


def stage_block(texts, scripts):
    data = [s.bytes() for s in scripts]
    offs = [0]
    for d in data: offs.append(offs[-1] + len(d))
    return sh(len(texts)) + b''.join(texts) + sh(len(scripts)) + struct.pack('>%di' % len(offs), *offs) + b''.join(data)


def stage0():
    line = 'Enemy fighters ahead! Stay sharp, pilot.'
    red = line.index('Stay sharp')
    texts = [text(line, [(0, ICON, 4), (red, COLOUR, 2), (red + len('Stay sharp'), WHITE, 0)]),
             text('Weapons free! Show them what we have got.', [(0, ICON, 1)]),
             text('Understood. Keep your distance and stay alive.', [(0, ICON, 3)]),
             text('Reach the end of the sector')]
    s = Script()
    s.wait(10)
    s.dialog(0)
    s.choice(0)
    s.if_not(1, 0, 0, 'hold')                   # choice 0 answered "Hold back"
    s.dialog(1)
    s.music(1)
    s.set(0, 1)
    s.goto('done')
    s.label('hold')
    s.dialog(2)
    s.set(0, 2)
    s.label('done')
    s.caption(3, 60)
    s.end()
    return stage_block(texts, [s, music(0)])


def music(stage):
    """The stage's music, started by a Trigger at the stage's start."""
    m = Script()
    m.music(stage % 5)
    m.end()
    return m


def shared():
    kinds = [1, 1, 1, 1, 1, 1, 2]               # var 0 remembers the stage-0 answer for the game
    events = [(0, 1), (0, 0)] + [(st, 0) for st in range(1, STAGES)]   # (stage, script); stage 0: music, then story
    choices = [('What are your orders?', ['Attack', 'Hold back'])]   # the box is as wide as the title
    out = b(len(kinds), *kinds) + sh(len(events)) + b''.join(b(st) + sh(sc) for st, sc in events)
    out += sh(len(choices)) + b''.join(utf(t) + b(len(o)) + b''.join(utf(x) for x in o) for t, o in choices)
    return out


def main():
    blocks = [stage0()] + [stage_block([], [music(st)]) for st in range(1, STAGES)] + [shared()]
    offs, pos = [], 1 + 4 * (STAGES + 1)
    for blk in blocks:
        offs.append(pos)
        pos += len(blk)
    with open(OUT, 'wb') as f:
        f.write(b(STAGES) + struct.pack('>%di' % len(offs), *offs) + b''.join(blocks))


if __name__ == '__main__':
    main()
