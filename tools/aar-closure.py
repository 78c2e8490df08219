#!/usr/bin/env python3
"""Dev-time helper (not run by the build): computes the flat, Gradle-like closure of
AndroidX / support-library dependencies and prints <dependency> entries for pom.xml.

Why: AndroidX POMs are written for Gradle. Read by Maven they give
  * exact-version ranges ([1.7.0]) that conflict with each other,
  * Kotlin-multiplatform "root" modules (androidx.compose.ui:ui:1.7.0, ...) that have
    a POM but no artifact file; the real one is <name>-android (aar) or <name>-jvm (jar),
  * AARs referenced with no <type> (Maven then looks for a .jar that does not exist).
So the pom lists every AndroidX/support artifact itself, at the highest version asked for
anywhere (as Gradle would pick), with all its transitive dependencies excluded.
Artifacts outside those groups (kotlin-stdlib, coroutines, guava, junit...) are plain
jars with sane POMs: they are listed too (at the highest version) but resolved
transitively by Maven as usual.

usage: aar-closure.py [-r LOCAL_REPO] [--pom pom.xml] main:G:A:V ... test:G:A:V ...
  main: roots (compile scope), test: roots of the tests (what only they bring is scope test).
  With --pom, the lines between <!-- BEGIN aar-closure --> and <!-- END aar-closure -->
  are replaced, else the <dependency> lines are printed.
POMs missing from the local repository are fetched with mvn (dependency:get); a version
that is not served is reported and, where it only came from a version constraint, skipped.
"""
import os, re, subprocess, sys, tempfile
import xml.etree.ElementTree as ET

EXPAND = re.compile(r'^(androidx\.|com\.android\.support|android\.arch\.|com\.google\.android\.|com\.google\.firebase|com\.braze|com\.wealthfront|com\.jakewharton|de\.hdodenhof|com\.auth0\.android|com\.squareup\.picasso|com\.scottyab)')
repo = os.path.expanduser('~/.m2/repository')
pom_file, args, rest = None, [], sys.argv[1:]
while rest:
    if rest[0] in ('-r', '--pom') and len(rest) > 1:
        if rest[0] == '-r':
            repo = rest[1]
        else:
            pom_file = rest[1]
        rest = rest[2:]
    elif rest[0].startswith(('main:', 'test:')):
        args.append(rest.pop(0))
    else:
        sys.exit(f'aar-closure: unknown argument {rest[0]!r}')

def vkey(v):
    out = []
    for p in re.split(r'[.\-]', v):
        if p.isdigit():
            out.append((1, int(p), ''))
        else:  # alpha/beta/rc sort below a release
            out.append((0, 0, p))
    return out + [(0.5, 0, '')]

def vmax(a, b):
    return a if b is None or vkey(a) >= vkey(b) else b

def clean(v):
    if v is None:
        return None
    m = re.match(r'^\[([^,\]]+)\]$', v)
    if m:
        return m.group(1)
    m = re.match(r'^[\[(]([^,]*),', v)
    if m and m.group(1):
        return m.group(1)
    return v

def pom_path(g, a, v):
    return os.path.join(repo, *g.split('.'), a, v, f'{a}-{v}.pom')

def fetch(gavs):
    gavs = [x for x in gavs if not os.path.exists(pom_path(*x))]
    for g, a, v in gavs:
        subprocess.run(['mvn', '-q', '-B', f'-Dmaven.repo.local={repo}', 'dependency:get',
                        f'-Dartifact={g}:{a}:{v}:pom', '-Dtransitive=false'],
                       stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL,
                       cwd=tempfile.gettempdir())

_avail = {}
def available(g, a, v):
    if (g, a, v) not in _avail:
        if not os.path.exists(pom_path(g, a, v)):
            fetch([(g, a, v)])
        _avail[(g, a, v)] = os.path.exists(pom_path(g, a, v))
    return _avail[(g, a, v)]

NS = '{http://maven.apache.org/POM/4.0.0}'
cache = {}
def pom(g, a, v):
    k = (g, a, v)
    if k not in cache:
        p = pom_path(g, a, v)
        if not os.path.exists(p):
            fetch([k])
        root = ET.parse(p).getroot()
        def txt(e, tag, d=None):
            x = e.find(NS + tag)
            return x.text.strip() if x is not None and x.text else d
        deps, mgmt = [], []
        de = root.find(NS + 'dependencies')
        for d in (de if de is not None else []):
            if txt(d, 'optional') == 'true':
                continue
            deps.append((txt(d, 'groupId'), txt(d, 'artifactId'), clean(txt(d, 'version')),
                         txt(d, 'scope', 'compile'), txt(d, 'type', 'jar')))
        dm = root.find(NS + 'dependencyManagement')
        if dm is not None:
            for d in dm.iter(NS + 'dependency'):
                mgmt.append((txt(d, 'groupId'), txt(d, 'artifactId'), clean(txt(d, 'version'))))
        cache[k] = dict(packaging=txt(root, 'packaging', 'jar'), deps=deps, mgmt=mgmt)
    return cache[k]

def base(a):
    return re.sub(r'-(android|jvm)$', '', a)

def resolve(g, k, v):
    """(group, base name, version) -> the artifact that really holds the code:
    a Kotlin-multiplatform root module's POM names its <name>-android / <name>-jvm."""
    if available(g, k, v):
        for suffix in ('-android', '-jvm'):
            for dg, da, dv, sc, ty in pom(g, k, v)['deps']:
                if dg == g and da == k + suffix:
                    return g, da, dv
        return g, k, v
    for suffix in ('-android', '-jvm'):
        if available(g, k + suffix, v):
            return g, k + suffix, v
    raise SystemExit(f'not served: {g}:{k}:{v}')

warned = set()
def closure(roots, want):
    """Gradle-like: the highest version asked for wins (a module and its -android/-jvm
    variant count as one); a module is kept only if reachable through the versions
    finally chosen; AndroidX's version constraints (the POMs' dependencyManagement)
    are honoured where the version is served."""
    floor = {}
    while True:
        chosen, other, seen = {}, {}, {}
        stack = list(roots)
        while stack:
            g, a, v = stack.pop()
            if not EXPAND.match(g):
                other[(g, a)] = vmax(v, other.get((g, a)))
                continue
            k = (g, base(a))
            seen[k] = vmax(v, seen.get(k))
            v = vmax(v, floor.get(k))
            if vmax(v, chosen.get(k)) == chosen.get(k):
                continue
            chosen[k] = v
            rg, ra, rv = resolve(g, k[1], v)
            stack += [(dg, da, dv) for dg, da, dv, sc, ty in pom(rg, ra, rv)['deps']
                      if sc in want and dv]
        for k, v in list(chosen.items()):
            for mg, ma, mv in pom(*resolve(k[0], k[1], v))['mgmt']:
                mk = (mg, base(ma))
                if mv and mk in chosen and vmax(mv, chosen[mk]) != chosen[mk]:
                    try:
                        resolve(mg, mk[1], mv)
                    except SystemExit as e:
                        if str(e) not in warned:
                            warned.add(str(e))
                            print(f'<!-- {e}: constraint ignored -->', file=sys.stderr)
                        continue
                    seen[mk] = vmax(mv, seen.get(mk))
        new_floor = dict(floor)
        for k, v in seen.items():
            new_floor[k] = vmax(v, floor.get(k))
        if new_floor == floor:
            return {resolve(k[0], k[1], v)[:2]: resolve(k[0], k[1], v)[2]
                    for k, v in chosen.items()}, other
        floor = new_floor

main = [tuple(x.split(':')[1:]) for x in args if x.startswith('main:')]
test = [tuple(x.split(':')[1:]) for x in args if x.startswith('test:')]
m_ch, m_ot = closure(main, {'compile', 'runtime'})
t_ch, t_ot = closure(main + test, {'compile', 'runtime'})

def emit(g, a, v, typ, scope, excl):
    s = f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>'
    if typ != 'jar':
        s += f'<type>{typ}</type>'
    if scope != 'compile':
        s += f'<scope>{scope}</scope>'
    if excl:
        s += '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>'
    return s + '</dependency>'

# one version for all kotlinx-coroutines modules (they are released together)
for ot in (m_ot, t_ot):
    co = [v for (g, a), v in ot.items() if a.startswith('kotlinx-coroutines-')]
    for k in ot:
        if k[1].startswith('kotlinx-coroutines-'):
            ot[k] = max(co, key=vkey)

out = []
for (g, a), v in sorted(t_ch.items()):
    typ = 'aar' if pom(g, a, v)['packaging'] == 'aar' else 'jar'
    out.append(emit(g, a, v, typ, 'compile' if (g, a) in m_ch else 'test', True))
for (g, a), v in sorted(t_ot.items()):
    if g == 'org.jetbrains.kotlin' and a.startswith('kotlin-stdlib'):
        continue          # the pom names kotlin-stdlib at ${kotlin.version}
    if (g, a) == ('junit', 'junit'):
        continue          # the pom names junit itself
    out.append(emit(g, a, v, 'jar', 'compile' if (g, a) in m_ot else 'test', False))

if pom_file:
    BEGIN, END = '<!-- BEGIN aar-closure -->', '<!-- END aar-closure -->'
    text = open(pom_file, encoding='utf-8').read()
    i, j = text.index(BEGIN) + len(BEGIN), text.index(END)
    text = text[:i] + '\n' + '\n'.join(out) + '\n    ' + text[j:]
    open(pom_file, 'w', encoding='utf-8').write(text)
else:
    print('\n'.join(out))
