#!/usr/bin/env bash
# Builds the library, compiles the NullCheck processor, lets MainHelp.compile run it on Greeter.java, runs Greeter.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q -DskipTests compile
mkdir -p target/example
javac -source 1.8 -target 1.8 -cp target/classes -d target/example example/NullCheck.java
cp -r example/META-INF target/example/
exports=()
for p in api code processing tree util; do
    exports+=(--add-exports "jdk.compiler/com.sun.tools.javac.$p=ALL-UNNAMED")
done
java "${exports[@]}" -cp target/example:target/classes NullCheck target/example-out example/Greeter.java
java -cp target/example-out Greeter
