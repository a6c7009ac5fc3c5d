#!/bin/sh
# Starts the ranking stand-in (stubs/ScoreServer, port 8080) and the page host (stubs/AppletHost)
# with both applets. Arguments are applet parameters, name=value, e.g.: ./start.sh lang=1
mvn -B -ntp -q test-compile || exit 1
cp=target/classes:target/test-classes
java -cp $cp ScoreServer 8080 &
java -cp $cp AppletHost "$@"
kill $!
