"""Copies the source roots into one folder for the compilers, leaving out the pom's exclude list."""
import fnmatch, pathlib, shutil, sys
args = sys.argv[1:]
split = args.index("--exclude") if "--exclude" in args else len(args)
out, roots, excludes = pathlib.Path(args[0]), args[1:split], args[split + 1:]
if out.exists():
    shutil.rmtree(out)
for root in map(pathlib.Path, roots):
    for src in root.rglob("*"):
        rel = src.relative_to(root).as_posix()
        if src.suffix not in (".java", ".kt") or any(fnmatch.fnmatch(rel, e) for e in excludes):
            continue
        dst = out / rel
        dst.parent.mkdir(parents=True, exist_ok=True)
        shutil.copyfile(src, dst)
